/*
 * Base for the login tests. Before each test it builds a fresh StubState and server, boots the app
 * pointed at that server, records privacy consent, launches the launcher activity and opens the
 * Mine tab. The helpers drive the Robolectric main looper: click, type, and waitFor, which also
 * follows any activity started from top by building it and making it the new top. Subclasses share
 * top, main, mine and login. Tests must set top back to the screen whose starts should be followed
 * once the screen they were on has finished.
 */
package com.calvenia.vpn.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.beans.LoginBean;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.main.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.Accounts;
import stubserver.StubServer;
import stubserver.StubState;

/** Starts the stub server and the app from its launcher (consent given) to the Mine tab. */
public abstract class LoginTestBase {
    protected StubServer server;
    protected StubState state;
    /**
     * The current screen: waitFor follows activities started from it, and tests cast it to the
     * screen they expect.
     */
    protected Activity top;
    protected MainActivity main;
    protected MineFragment mine;
    protected LoginActivity login;

    @Before
    public void startApp() throws Exception {
        state = new StubState();
        server = new StubServer(state, System.out).start(0);
        Application app = Host.start();
        Host.pointAppAt(server);
        // Consent is recorded before launch, so the launcher goes straight to MainActivity.
        CommonRepository.getInstance().onPrivacyChecked();
        CommonRepository.getInstance().onStatementShown();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the launch intent; setup() takes the activity through
        // create, start and resume.
        top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        waitFor(() -> top instanceof MainActivity);
        main = (MainActivity) top;
        // mineFragment is read only after the tab click has shown it.
        main.mineTab.performClick();
        mine = main.mineFragment;
    }

    @After
    public void stopServer() {
        // VerifyRepository is a process-wide instance, so it is signed out before the server
        // stops; otherwise its session would outlast this test.
        VerifyRepository.getInstance().logout(2);
        server.stop();
    }

    /** Opens the login screen from Mine's login button. */
    protected LoginActivity openLogin() throws Exception {
        // loginTopLayout shows only while signed out; a signed-in user, such as a guest, is
        // reached through loginButton.
        click(mine.loginTopLayout.getVisibility() == View.VISIBLE ? mine.loginTopLayout : mine.loginButton);
        waitFor(() -> top instanceof LoginActivity);
        login = (LoginActivity) top;
        return login;
    }

    protected Accounts.User newUser(String email, String password) {
        Accounts.User user = state.accounts.create();
        user.email = email;
        state.accounts.setPassword(user, password);
        return user;
    }

    /** Signs a user of the server in through the app's session code. */
    protected Accounts.User signIn(Accounts.User user) throws Exception {
        LoginBean bean = new LoginBean();
        // The token comes from the server's own login, so the app holds a session the server
        // knows.
        bean.token = (String) state.accounts.login(user, false).get("token");
        VerifyRepository.getInstance().login(bean);
        waitFor(() -> SelfInfoProxy.getInstance().info != null);
        return user;
    }

    /** Loads the server's API config again, as the app does at start. */
    protected void reloadConfig() {
        // blockingGet waits for the fetch; idle then runs the UI updates it posted to the main
        // thread.
        CommonRepository.fetchApiConfig().blockingGet();
        idle();
    }

    /** Hands a finished screen's result to the login screen that started it, as the system does. */
    protected void returnResult(Activity from) throws Exception {
        // Robolectric does not pass results between activities on its own, so the finished
        // screen's code and data are fed to login by hand.
        shadowOf(login).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    protected static void type(TextView field, String text) {
        field.setText(text);
    }

    /** A tap, past the throttle of the one before. */
    protected void click(View view) throws Exception {
        // Runs the looper's tasks for 600 ms of its clock first, so back-to-back clicks are 600 ms
        // apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper, follows started activities, until the condition holds (at most 20 s). */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Intents with a component are taken off the queue, so each is built once. The loop
            // restarts without checking the condition, so a chain of starts is followed to its
            // end.
            idle();
            Intent next = shadowOf(top).peekNextStartedActivity();
            // Intents without a component, such as a view or chooser intent, stay queued for the
            // test to read.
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
            // The sleep lets the server and background threads make progress; the deadline is
            // wall-clock time.
            Thread.sleep(20);
        }
    }
}
