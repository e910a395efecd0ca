/*
 * Runs the app once outside the test suite against a stub server. Host.start resets the app's
 * singletons and creates its manifest providers, then Host.pointAppAt aims the app at the server.
 * The launcher activity is built from the package's launch intent, and runUntilIdle runs the main
 * looper for a fixed time, switching to each activity the app starts. Afterwards the visible texts
 * of the last screen, and of a showing dialog, are printed, and both are drawn into a PNG. The
 * server is stopped in a finally block so a failure still frees it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.StubState;

/**
 * Starts the app as a phone would, with Robolectric as its host: the stub server on loopback, the
 * launcher activity through the manifest's launcher intent, then every activity the app starts,
 * until the app is idle. Prints what the screen shows and writes it to target/screen.png.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * The run time comes from the launch.millis system property, 15000 ms by default. runUntilIdle
     * never returns early, so this is the whole run length.
     */
    private static final long RUN_MILLIS = Long.getLong("launch.millis", 15000);

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer(new StubState(), System.out).start(0);
        try {
            Application app = Host.start();
            Host.pointAppAt(server);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = runUntilIdle(start(intent));
            print(top);
            draw(top, new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }

    /** Builds and shows an activity for an intent, as the system would. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The class name comes from the intent's explicit component, which callers check is set.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Robolectric's setup drives the activity through create, start, resume and visible, as
        // the system would before showing it.
        controller.setup();
        return controller.get();
    }

    /** Lets the main looper and the app's background work run, starting what the app starts. */
    static Activity runUntilIdle(Activity top) throws Exception {
        long end = System.currentTimeMillis() + RUN_MILLIS;
        // Each pass runs the queued main-looper work and then takes one intent the top activity
        // started. Intents without a component are skipped, and a new activity is taken without
        // sleeping so chained starts go through quickly.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = start(next);
                continue;
            }
            // The sleep gives the app's background threads time to post their results to the main
            // looper.
            Thread.sleep(50);
        }
        // A last idle runs work posted during the final sleep before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    static void print(Activity top) {
        System.out.println("== screen: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        List<String> lines = new ArrayList<>();
        collect(top.getWindow().getDecorView(), lines, "  ");
        // Only the latest dialog is listed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("  == dialog: " + dialog.getClass().getName());
            collect(dialog.getWindow().getDecorView(), lines, "    ");
        }
        for (String line : lines) {
            System.out.println(line);
        }
    }

    /**
     * A view that is not visible hides its whole subtree. Children reuse the same indent, so the
     * output is flat per window.
     */
    private static void collect(View view, List<String> lines, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // CompoundButton is tested before Button because it is a Button subclass. A clickable
            // plain TextView is listed as a link.
            String kind = view instanceof CompoundButton ? "switch" : view instanceof Button ? "button" : view.isClickable() ? "link" : "text";
            if (text != null && text.length() > 0) {
                // Newlines become spaces so each view prints as one line.
                lines.add(indent + kind + ": " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines, indent);
            }
        }
    }

    /** Draws the activity's window, and a showing dialog over it, into a PNG. */
    static void draw(Activity top, File file) throws Exception {
        View decor = top.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero size, which a window not yet laid out would give,
        // so each side is at least 1.
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // A translucent layer dims the activity, then the dialog is centred: a 1080-wide
            // window and an 800-wide dialog give an x offset of 140.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        // The parent folder is made if missing; the path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== drawn to " + file.getPath());
    }
}
