/*
 * Records every uncaught exception before the earlier handler sees it. uncaughtException runs
 * three guarded steps in order. First, writeCrash puts the time, thread, device and stack trace
 * into a new file under getCrashDir. Then the UIKit callback is told. Last, the crash is passed to
 * previous, which was captured when the handler was constructed.
 */
package com.calvenia.uikit.util;

import android.os.Build;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.uikit.UIKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: writes each crash to
 * {@code <filesDir>/app/crash/crash-<time>.txt}, tells the app through UIKit's callback, then
 * hands the crash to the handler that was installed before (which normally ends the process).
 */
public final class CrashCollectHandler implements Thread.UncaughtExceptionHandler {
    public static volatile CrashCollectHandler instance;

    public final Thread.UncaughtExceptionHandler previous;

    public CrashCollectHandler() {
        // The default handler is read at construction. If it is already a CrashCollectHandler, its
        // own previous is taken, so a second instance chains to the same earlier handler and not
        // to the first instance.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing twice must not make the handler call itself.
        previous = current instanceof CrashCollectHandler ? ((CrashCollectHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            writeCrash(thread, throwable);
        } catch (Throwable ignored) {
            // Saving the report must never hide the original crash.
        }
        // This step has its own try, so a failing callback still lets previous run. It comes after
        // writeCrash, so the file exists when the callback is called.
        try {
            UIKit.Callback callback = UIKit.getInstance().callback;
            if (callback != null) {
                callback.onUncaughtException(thread, throwable);
            }
        } catch (Throwable ignored) {
        }
        // With no earlier handler, the method just returns.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    public static File getCrashDir() {
        File filesDir = Utils.getApp().getFilesDir();
        return new File(PathUtils.join(filesDir == null ? "" : filesDir.getAbsolutePath(), "app/crash"));
    }

    private static void writeCrash(Thread thread, Throwable throwable) throws Exception {
        File dir = getCrashDir();
        // If the folder cannot be made, no report is written and the crash goes on unrecorded.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // Locale.US keeps the digits in the file name ASCII, and the millisecond field separates
        // crashes within the same second.
        final String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + time);
        pw.println("thread: " + thread.getName());
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT);
        throwable.printStackTrace(pw);
        pw.flush();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".txt"))) {
            out.write(sw.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
