package com.calvenia.vpn.splash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvenia.datacenter.repository.CommonRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.StubServer;
import stubserver.StubState;

/** A fresh install started from its launcher against a stub server, as the splash tests run it. */
class SplashApp {
    final StubServer server;
    ActivityController<? extends Activity> controller;
    Activity top;

    SplashApp() throws Exception {
        server = new StubServer(new StubState(), System.out).start(0);
        Host.start();
        Host.pointAppAt(server);
    }

    /** As after an earlier start: consent given, the statement confirmed today. */
    void consented() {
        CommonRepository.getInstance().onPrivacyChecked();
        CommonRepository.getInstance().onStatementShown();
    }

    /** A config address where nothing answers. */
    static String deadAddress() throws Exception {
        StubServer dead = new StubServer(new StubState(), System.out).start(0);
        dead.stop();
        return dead.url() + "/config";
    }

    void launch() throws Exception {
        start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    void start(Intent intent) throws ClassNotFoundException {
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        top = controller.get();
    }

    /** Runs the looper and the background work, starting what the app starts, until done (20 s at most). */
    void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = Host.nextStarted(top);
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out on " + top + ", dialog " + dialog());
    }

    /** The next activity the app asks for, left unstarted. */
    Intent awaitStarted() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = Host.nextStarted(top);
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started from " + top);
    }

    /** Waits for a dialog of a type other than the one given, showing. */
    <T extends Dialog> T awaitDialog(Class<T> type, Dialog other) throws Exception {
        await(() -> type.isInstance(dialog()) && dialog() != other);
        return type.cast(dialog());
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A tap, later than the click throttle's interval after the last one. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    void stop() {
        server.stop();
    }
}
