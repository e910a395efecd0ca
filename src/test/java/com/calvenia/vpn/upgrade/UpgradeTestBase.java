package com.calvenia.vpn.upgrade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;


import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.StubServer;
import stubserver.StubState;

/** The stub server, and the app started from its launcher as in a fresh process. */
public abstract class UpgradeTestBase {
    protected StubServer server;
    protected Application app;
    protected Activity top;
    protected ActivityController<? extends Activity> topController;
    /** Activities started outside the app (a browser, the package installer). */
    protected final List<Intent> outside = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new StubState(), System.out).start(0);
        app = Host.start();
        Host.pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher activity with consent and today's statement already given. */
    protected void launch() throws Exception {
        CommonRepository.getInstance().onPrivacyChecked();
        CommonRepository.getInstance().onStatementShown();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private void start(Intent intent) throws Exception {
        topController = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        top = topController.get();
    }

    /** Runs the main looper, following started activities, until the condition holds (at most 20 s). */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    outside.add(next);
                }
                continue;
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time; top " + top);
            }
            Thread.sleep(20);
        }
    }

    /** The upgrade dialog showing now, or null. */
    protected static AppUpgradeDialog upgradeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AppUpgradeDialog && dialog.isShowing() ? (AppUpgradeDialog) dialog : null;
    }

    /** A person's tap: later than the last one, so the click throttle lets it through. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** An app that views scheme (and type), as a phone's browser or package installer. */
    protected void installViewer(String scheme, String type) throws Exception {
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
