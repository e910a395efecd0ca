package com.calvenia.vpn.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.beans.LoginBean;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.main.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.Accounts;
import stubserver.StubServer;
import stubserver.StubState;

/** Starts the stub server and the app from its launcher (consent given) to the Mine tab. */
public abstract class MineTestBase {
    protected StubServer server;
    protected StubState state;
    protected Activity top;
    protected MineFragment mine;

    @Before
    public void startApp() throws Exception {
        state = new StubState();
        server = new StubServer(state, System.out).start(0);
        Application app = Host.start();
        Host.pointAppAt(server);
        CommonRepository.getInstance().onPrivacyChecked();
        CommonRepository.getInstance().onStatementShown();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        waitFor(() -> top instanceof MainActivity);
        MainActivity main = (MainActivity) top;
        main.mineTab.performClick();
        mine = main.mineFragment;
        // The API config as this test's server answers it (the start-up may have run in an earlier test).
        CommonRepository.fetchApiConfig().blockingGet();
        idle();
    }

    @After
    public void stopServer() {
        VerifyRepository.getInstance().logout(2);
        server.stop();
    }

    /** A user with a name, an email and a password (a guest has none of them). */
    protected Accounts.User newUser(String name, boolean guest) {
        Accounts.User user = state.accounts.create();
        user.guest = guest;
        if (!guest) {
            user.account = name;
            user.email = name + "@example.com";
            state.accounts.setPassword(user, "secret123");
        }
        return user;
    }

    protected Accounts.User signIn(String name, boolean guest) throws Exception {
        return signIn(newUser(name, guest));
    }

    /** Signs a user of the server in through the app's session code. */
    protected Accounts.User signIn(Accounts.User user) throws Exception {
        LoginBean bean = new LoginBean();
        bean.token = (String) state.accounts.login(user, false).get("token");
        VerifyRepository.getInstance().login(bean);
        // The header shows the user once the info's event reached the main thread.
        waitFor(() -> SelfInfoProxy.getInstance().info != null && mine.usernameText.getVisibility() == View.VISIBLE);
        return user;
    }

    /** A browser for http links, as a phone has. */
    protected void installBrowser() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(top.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(top.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Lays a view out at a phone's width, as a shown window would. */
    protected static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    /** A tap, past the throttle of the one before. */
    protected void click(View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    protected void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper, follows started activities, until the condition holds (at most 20 s). */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            Intent next = shadowOf(top).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shadowOf(top).getNextStartedActivity();
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                continue;
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time; top " + top + ", toast " + toast());
            }
            Thread.sleep(20);
        }
    }
}
