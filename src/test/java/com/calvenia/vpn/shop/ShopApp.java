package com.calvenia.vpn.shop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.datacenter.repository.beans.LoginBean;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.stridedrift.silver.R;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import host.Host;
import stubserver.Accounts;
import stubserver.StubServer;
import stubserver.StubState;

/** The app as a person runs it in the shop tests: signed in, from the launcher to the screens. */
class ShopApp {
    final StubServer server;
    final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** Intents for other apps (a browser, the album), which the app started. */
    final List<Intent> external = new ArrayList<>();
    Accounts.User user;
    Activity top;

    ShopApp(Consumer<StubState> setUp) throws Exception {
        server = new StubServer(new StubState(), System.out).start(0);
        // No popup notice: one shown just as the shop opens would stay behind it and hold the queue.
        server.state.home.notices.removeIf(notice -> Boolean.TRUE.equals(notice.get("is_popup")));
        setUp.accept(server.state);
        Host.start();
        Host.pointAppAt(server);
        // A signed-in user, through the accounts core and the app's own session code.
        user = server.state.accounts.create();
        user.email = "buyer@example.com";
        server.state.accounts.setPassword(user, "secret123");
        LoginBean login = new LoginBean();
        login.token = (String) server.state.accounts.login(user, false).get("token");
        VerifyRepository.getInstance().login(login);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        // The splash steps: agree to what they ask, until the main screen shows.
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof CommonWhiteDialog && dialog.isShowing() && !(top instanceof MainActivity)) {
                click(dialog.findViewById(R.id.btn_confirm));
            }
            return top instanceof MainActivity;
        });
    }

    void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        top = controller.get();
    }

    /** Runs the main looper and the app's background work, starting what the app starts, until done. */
    void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Host.nextStarted(top);
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            } else if (next != null) {
                external.add(next);
            }
            if (done.getAsBoolean()) {
                return;
            }
            if (dialog() instanceof NoticeDialog) {
                // A person closes the server's notice popup.
                click(dialog().findViewById(R.id.btn_confirm));
            }
            Thread.sleep(20);
        }
        fail("timed out on " + top + ", toast " + ShadowToast.getTextOfLatestToast() + ", dialog " + dialog()
                + ", top " + com.blankj.utilcode.util.ActivityUtils.getTopActivity() + ", queue " + com.calvenia.vpn.manager.DialogManager.getInstance().queue);
    }

    /** Opens the shop from the main screen, as a shop banner does, and waits for its plans. */
    RecyclerView openShop(boolean plansShown) throws Exception {
        RouterImpl.getInstance().navigateToShop();
        await(() -> top instanceof ShopActivity);
        if (plansShown) {
            await(() -> plans() != null && plans().getAdapter().getItemCount() > 0);
        }
        return plans();
    }

    RecyclerView plans() {
        return list(top.findViewById(R.id.vp_content), R.id.rv_content);
    }

    /** Taps a plan and waits for its pay confirmation. */
    PayConfirmDialog confirm(int plan) throws Exception {
        clickRow(plans(), plan);
        await(() -> dialog() instanceof PayConfirmDialog);
        return (PayConfirmDialog) dialog();
    }

    /** A tap, later than the throttle's interval after the last one. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    static void clickRow(RecyclerView list, int position) {
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The first shown list with that id under a view. */
    static RecyclerView list(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void stop() {
        server.stop();
    }
}
