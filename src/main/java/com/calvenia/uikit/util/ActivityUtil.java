package com.calvenia.uikit.util;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.AppUtils;

/**
 * Runs work that needs the foreground activity (dialogs shown from managers and init tasks).
 */
public final class ActivityUtil {
    public interface TopActivityCallback {
        void onTopActivity(Activity activity);
    }

    private ActivityUtil() {
    }

    /**
     * Calls back on the main thread with the top activity. When no usable activity is in front
     * (app starting, or in the background) the callback waits for the next activity to resume.
     */
    public static void runWithTopActivity(final TopActivityCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> runWithTopActivity(callback));
            return;
        }
        Activity top = ActivityUtils.getTopActivity();
        if (top != null && !top.isFinishing() && !top.isDestroyed()) {
            callback.onTopActivity(top);
            return;
        }
        final Application app = Utils.getApp();
        app.registerActivityLifecycleCallbacks(new AppUtils.LifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                app.unregisterActivityLifecycleCallbacks(this);
                callback.onTopActivity(activity);
            }
        });
    }
}
