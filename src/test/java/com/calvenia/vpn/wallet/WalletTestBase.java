package com.calvenia.vpn.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.beans.LoginBean;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.Accounts;
import stubserver.StubServer;
import stubserver.StubState;
import stubserver.Wallet;

/**
 * A signed-in user (made in the server's state, signed in through the app's session code), the
 * app started from its launcher to the Mine tab, and helpers to go on as a person would.
 */
public abstract class WalletTestBase {
    protected StubServer server;
    protected Wallet wallet;
    protected Accounts.User user;
    protected Activity top;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void startApp() throws Exception {
        server = new StubServer(new StubState(), System.out).start(0);
        wallet = server.state.wallet;
        // Billed by traffic, so the Mine tab shows every row of this part (wallet, invite, traffic).
        server.state.apiConfig.put("billing_type", 1);
        user = server.state.accounts.create();
        user.email = "me@example.com";
        server.state.accounts.setPassword(user, "secret1");
        Application app = Host.start();
        Host.pointAppAt(server);
        LoginBean session = new LoginBean();
        session.token = (String) server.state.accounts.login(user, false).get("token");
        VerifyRepository.getInstance().login(session);
        // The splash steps pass straight through: consent given, statement shown today.
        CommonRepository.getInstance().onPrivacyChecked();
        CommonRepository.getInstance().onStatementShown();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        top = start(intent);
        waitFor(() -> top instanceof MainActivity);
        ((MainActivity) top).mineTab.performClick();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps a view of the top screen and waits for the screen it opens. */
    protected <T extends Activity> T open(int viewId, Class<T> screen) throws Exception {
        tap(top.findViewById(viewId));
        waitFor(() -> screen.isInstance(top));
        return screen.cast(top);
    }

    /** A tap a second after the last one, as a person taps (the app drops double taps). */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a list down to refresh it, or up to load more, and waits until it is done. */
    protected void pull(SmartRefreshLayout layout, boolean more) throws Exception {
        if (more) {
            layout.autoLoadMore();
        } else {
            layout.autoRefresh();
        }
        waitFor(() -> layout.getState() == RefreshState.None);
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Goes back from the top screen to an earlier one, which resumes. */
    protected void back(Activity to) {
        top.finish();
        controllers.get(top).pause().stop().destroy();
        controllers.get(to).pause().resume();
        top = to;
    }

    /** Runs the main looper, follows started activities, until the condition holds (at most 20 s). */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The app's clock moves on with the wait, so delayed work (animations, auto refresh) runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = start(next);
                continue;
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time; top " + top + ", last toast " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /** A row of a list as its adapter draws it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static View rowView(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The visible texts of a row as drawn, joined by " | ". */
    protected static String row(RecyclerView list, int position) {
        StringBuilder row = new StringBuilder();
        texts(rowView(list, position), row);
        return row.toString();
    }

    private static void texts(View view, StringBuilder into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            into.append(into.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    protected static int itemCount(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }
}
