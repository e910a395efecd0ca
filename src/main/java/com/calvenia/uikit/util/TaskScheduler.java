package com.calvenia.uikit.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs init-step work on the main thread, now or after a delay, and can cancel it before it runs.
 */
public class TaskScheduler {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void schedule(Runnable task, long delayMillis) {
        handler.postDelayed(task, Math.max(0, delayMillis));
    }

    public void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }
}
