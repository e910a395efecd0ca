/*
 * Covers the server list screen on its own, without MineTestBase: each test gets a fresh
 * StubServer and StubState, starts Host and points the app at that server, and stops the server
 * afterwards. open builds ServerListActivity and waits for its first rows; row lays a RecyclerView
 * out so a row's views can be read or clicked, and names lists the node names shown. Tests check
 * labels, filters, selection and locks, latency tests, load failure and retry, the once-a-minute
 * time dialog and the view model's load-state rules. waitFor moves both the app's looper clock and
 * real time, since loads run on other threads while tips and dialogs run on main-thread timers.
 */
package com.calvenia.vpn.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.beans.LoginBean;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.dialog.ServerListLabelDialog;
import com.calvenia.vpn.ui.serverlist.ServerListViewModel;
import com.github.kr328.clash.core.Clash;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.ui.serverlist.ServerBean;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.stridedrift.silver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.Accounts;
import stubserver.ServerList;
import stubserver.ServerListRoutes;
import stubserver.StubServer;
import stubserver.StubState;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * Replaced in failedLoadShowsRedTipAndTapRetries by a new server on the same port.
     */
    StubServer server;
    ServerListActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test builds its own StubState, so edits to the node list or routes never reach
        // another test.
        server = new StubServer(new StubState(), System.out).start(0);
        Host.start();
        Host.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    ServerListActivity open() {
        // setup drives the activity through create, start and resume; rows arrive only after the
        // load, hence the wait.
        activity = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        waitFor(() -> !activity.serverAdapter.getData().isEmpty());
        return activity;
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 15 s; each round advances the main looper 20 ms and sleeps 20 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The app's clock moves on as the real one does (the load tip holds results for 1 s).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs anything posted in the final round; if time ran out, assertTrue fails
        // the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The row views of a list, laid out as the screen shows them. */
    static View row(RecyclerView list, int position) {
        // An exact 4000 px height binds every row of these short lists;
        // findViewHolderForAdapterPosition returns null for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (ServerBean bean : activity.serverAdapter.getData()) {
            names.add(bean.node.name);
        }
        return names;
    }

    @Test
    public void listShowsLabelFiltersGroupRowAndNodeRowsWithLock() {
        open();
        // With the stub's default list the first label, "Standard", is shown with two filters, and
        // the tip is hidden once rows load.
        assertEquals("Standard", activity.labelText.getText().toString());
        assertEquals(View.VISIBLE, activity.labelLayout.getVisibility());
        assertEquals(2, activity.filterAdapter.getData().size());
        assertEquals("All", text(row(activity.filterRecyclerView, 0), R.id.tv_name));
        assertEquals(View.GONE, activity.tipLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.testImage.getVisibility());
        assertEquals(List.of("Auto", "Hong Kong 01", "Japan 01"), names());
        // The URL-test group is a group row, selected by default (the first usable node).
        assertEquals(0, activity.serverAdapter.getItemViewType(0));
        assertTrue(row(activity.contentRecyclerView, 0).findViewById(R.id.iv_select).isSelected());
        View hk = row(activity.contentRecyclerView, 1);
        assertEquals("Hong Kong 01", text(hk, R.id.tv_name));
        assertEquals(View.VISIBLE, hk.findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, hk.findViewById(R.id.iv_lock).getVisibility());
        // A VIP node is locked for an account without VIP.
        View jp = row(activity.contentRecyclerView, 2);
        assertEquals(View.VISIBLE, jp.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, jp.findViewById(R.id.iv_select).getVisibility());
    }

    @Test
    public void selectingNodeAppliesItAndLockedNodeOffersShop() {
        open();
        // Choosing Hong Kong 01 must reach both ClashServerManager's selection and the Clash
        // group's current proxy, and must clear the group row's mark.
        row(activity.contentRecyclerView, 1).performClick();
        waitFor(() -> activity.serverAdapter.getData().get(1).selected);
        assertEquals("hk1", ClashServerManager.getInstance().getSelected().second.id);
        assertEquals("hk1", Clash.getInstance().getGroup(ClashConfigManager.GROUP).getNow());
        assertFalse(activity.serverAdapter.getData().get(0).selected);

        // The locked node opens the VIP dialog and leaves the selection on hk1; confirming drops
        // the dialog and starts ShopActivity.
        row(activity.contentRecyclerView, 2).performClick();
        waitFor(() -> activity.vipDialog != null && activity.vipDialog.isShowing());
        assertEquals("hk1", ClashServerManager.getInstance().getSelected().second.id);
        activity.vipDialog.confirmButton.performClick();
        waitFor(() -> activity.vipDialog == null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void vipNodeCanBePickedRightAfterAVipSignsIn() throws Exception {
        open();
        // A stub user made VIP through serverList.vipUsers, with a token from the stub's own
        // login.
        Accounts.User user = server.state.accounts.create();
        server.state.serverList.vipUsers.add(user.id);
        LoginBean login = new LoginBean();
        login.token = (String) server.state.accounts.login(user, false).get("token");
        // The guest's reload is still running at sign-in: the list is loaded again after it.
        CountDownLatch guestAsked = new CountDownLatch(1);
        // This route answers as for a guest (null user) and counts the request down, so the test
        // knows the guest reload has reached the server.
        server.route("/api/hall/servers", request -> {
            guestAsked.countDown();
            return server.state.serverList.answer(null, server.port());
        });
        ServersManager.getInstance().refreshServers(false);
        guestAsked.await();
        // Puts the stub's server-list routes back before sign-in, so the reload after it answers
        // for the VIP user.
        ServerListRoutes.register(server);
        VerifyRepository.getInstance().login(login);
        // The Japan row counts as usable once its node's available field is 1; only then does its
        // click select jp1.
        waitFor(() -> activity.serverAdapter.getData().get(2).node.available == 1);
        row(activity.contentRecyclerView, 2).performClick();
        waitFor(() -> "jp1".equals(ClashServerManager.getInstance().getSelected().second.id));
    }

    @Test
    public void filterAndLabelPicksShowTheirServers() {
        open();
        // Filter index 1 lists only nodes, without the group row.
        row(activity.filterRecyclerView, 1).performClick();
        waitFor(() -> names().equals(List.of("Hong Kong 01", "Japan 01")));
        // The checked filter survives a refresh (a new selection reloads the rows).
        row(activity.contentRecyclerView, 0).performClick();
        waitFor(() -> activity.serverAdapter.getData().get(0).selected);
        assertEquals(List.of("Hong Kong 01", "Japan 01"), names());
        // The filter's checked flag and its row's selected state are both read after the reload.
        waitFor(() -> ((ServerListViewModel.FilterBean) activity.filterAdapter.getData().get(1)).checked);
        assertTrue(row(activity.filterRecyclerView, 1).findViewById(R.id.cl_root).isSelected());

        activity.labelLayout.performClick();
        ServerListLabelDialog dialog = (ServerListLabelDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.adapter.getData().size() == 2);
        // The current label is marked (its id is what the dialog compares).
        assertTrue(((ServerListLabelDialog.LabelBean) dialog.adapter.getData().get(0)).selected);
        assertFalse(((ServerListLabelDialog.LabelBean) dialog.adapter.getData().get(1)).selected);
        // Picking the second label closes the dialog, shows its name and hides the filter row.
        row(dialog.recyclerView, 1).performClick();
        // The picked label has no filter "Asia": its filter with id 1 is shown.
        waitFor(() -> names().equals(List.of("US Stream")));
        assertFalse(dialog.isShowing());
        assertEquals("Streaming", activity.labelText.getText().toString());
        assertEquals(View.GONE, activity.filterRecyclerView.getVisibility());
    }

    @Test
    public void latencyTestShowsTestingThenDelayOrFailure() throws Exception {
        // Japan 01 listens on a port that is closed: its connect fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        server.state.serverList.labels.get(0).filters.get(0).nodes.get(2).port = closed.getLocalPort();
        open();
        // No delay text shows before any test has run.
        assertEquals("", text(row(activity.contentRecyclerView, 1), R.id.tv_delay));
        activity.testImage.performClick();
        ServerListViewModel model = activity.viewModel;
        // Right after the tap, every row holds -2, the testing mark, before any result is in.
        for (ServerBean bean : model.serverList.getValue()) {
            assertEquals(-2L, bean.delay);
        }
        // Success leaves a delay of 0 or more; the closed port leaves -1, shown as "Timeout".
        waitFor(() -> activity.serverAdapter.getData().get(1).delay >= 0 && activity.serverAdapter.getData().get(2).delay == -1);
        View hk = row(activity.contentRecyclerView, 1);
        // A delay is shown as a number and " ms", such as "42 ms".
        assertTrue(text(hk, R.id.tv_delay).matches("\\d+ ms"));
        TextView failed = row(activity.contentRecyclerView, 2).findViewById(R.id.tv_delay);
        assertEquals("Timeout", failed.getText().toString());
        // A failed row's text is drawn in a fixed red ARGB colour.
        assertEquals(0xffe43838, failed.getCurrentTextColor());
        // 3 of 4 nodes succeeded: under 80 %, no time dialog.
        assertNull(activity.timeDialog);
    }

    @Test
    public void failedLoadShowsRedTipAndTapRetries() throws Exception {
        // Stopping the server makes the first load fail; the new server reuses the port so the
        // app's configured address reaches it again.
        int port = server.port();
        server.stop();
        activity = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // loadStatus 1 is the failed state, shown with the red retry tip.
        waitFor(() -> activity.viewModel.loadStatus == 1);
        assertEquals(View.VISIBLE, activity.tipLayout.getVisibility());
        assertEquals("Loading failed, tap to retry", activity.tipText.getText().toString());
        server = new StubServer(new StubState(), System.out).start(port);
        activity.tipLayout.performClick();
        waitFor(() -> !activity.serverAdapter.getData().isEmpty());
        assertEquals(View.GONE, activity.tipLayout.getVisibility());
    }

    @Test
    public void mostlySuccessfulTestShowsTimeDialogOnceAMinute() {
        open();
        // Setting the last show time 61 s back puts it beyond the one-minute gap, so a mostly
        // successful test may show the dialog.
        CommonRepository.getInstance().lastShownTime = System.currentTimeMillis() - 61000;
        activity.testImage.performClick();
        waitFor(() -> activity.timeDialog != null && activity.timeDialog.isShowing());
        long loaded = ServersManager.getInstance().lastLoadedAt;
        // Confirming reloads the servers, seen as a later lastLoadedAt.
        activity.timeDialog.confirmButton.performClick();
        waitFor(() -> activity.timeDialog == null && ServersManager.getInstance().lastLoadedAt > loaded);
        // Shown just now: the next test brings no dialog.
        activity.testImage.performClick();
        // Waits for the second test to end, so a dialog it might show has had its chance before
        // the null check.
        waitFor(() -> !ClashNetManager.getInstance().testing);
        assertNull(activity.timeDialog);
    }

    @Test
    public void listWithLabelNoneIsRejected() {
        // A label with id "none" makes the whole list rejected: loading ends in state 3 and no
        // labels are kept.
        server.state.serverList.labels.add(new ServerList.Label("none", "None", new ServerList.Filter(1, "All")));
        ServersManager.getInstance().loadServers(false);
        waitFor(() -> ServersManager.getInstance().loadingState == 3);
        assertTrue(ClashServerManager.getInstance().getAppServers().labels.isEmpty());
    }

    @Test
    public void loadStateRules() {
        open();
        ServerListViewModel model = activity.viewModel;
        // Two seconds since the load started puts it past the one-second hold, so the first
        // results apply at once.
        model.loadStartTime = SystemClock.elapsedRealtime() - 2000;
        // Loaded, profile failed: red tip, a tap refreshes from the server.
        model.updateLoadState(2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, model.loadStatus);
        assertEquals(View.VISIBLE, activity.tipLayout.getVisibility());
        // Loaded, no profile yet: no tip.
        model.updateLoadState(2, 1);
        assertEquals(3, model.loadStatus);
        // Loading: no tip, and a result within a second is held back.
        model.updateLoadState(1, 0);
        assertEquals(0, model.loadStatus);
        assertEquals(Boolean.FALSE, model.tipVisible.getValue());
        model.updateLoadState(3, 0);
        assertEquals(0, model.loadStatus);
        waitFor(() -> model.loadStatus == 2);
    }
}
