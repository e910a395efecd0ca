package com.calvenia.vpn.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.beans.LoginBean;
import com.calvenia.vpn.ui.main.HomeFragment;
import com.calvenia.vpn.ui.main.MainActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.Accounts;
import stubserver.StubServer;
import stubserver.StubState;

/** Starts the stub server and the app from its launcher, through the splash to the Home tab. */
public abstract class HomeTestBase {
    protected StubServer server;
    protected Application app;
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    protected HomeFragment home;

    @Before
    public void startApp() throws Exception {
        server = new StubServer(new StubState(), System.out).start(0);
        app = Host.start();
        Host.pointAppAt(server);
        // The splash steps pass straight through: consent given, statement shown today.
        CommonRepository.getInstance().onPrivacyChecked();
        CommonRepository.getInstance().onStatementShown();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        home = main.homeFragment;
        // The server list has loaded when the Home tab names a server.
        waitFor(() -> !text(home.serverText).equals(app.getString(com.stridedrift.silver.R.string.app_home_server_none)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper with its clock moving 100 ms a round, until the condition holds (60 s
     * at most: the build machine is shared and often busy).
     */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** A tap, after the throttle interval of the last one. */
    protected void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    protected void clickRow(Dialog dialog, int position) throws Exception {
        RecyclerView list = dialog.findViewById(com.stridedrift.silver.R.id.rv_content);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The latest shown dialog of a type, waiting for it. */
    protected <T extends Dialog> T dialog(Class<T> type) throws Exception {
        waitFor(() -> latest(type) != null);
        return latest(type);
    }

    protected <T extends Dialog> T latest(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    /** Makes a user on the server and signs the app in with its session, as a login answer does. */
    protected Accounts.User signIn() {
        Accounts.User user;
        LoginBean bean;
        synchronized (server.state) {
            user = server.state.accounts.create();
            bean = new Gson().fromJson(new Gson().toJson(server.state.accounts.login(user, false)), LoginBean.class);
        }
        VerifyRepository.getInstance().login(bean);
        return user;
    }
}
