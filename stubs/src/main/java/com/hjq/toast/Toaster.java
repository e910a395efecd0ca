// Stand-in for Toaster (com.hjq.toast): init with the application once, then show short texts as
// android.widget.Toast from any thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {
    private static Application application;
    private static Handler mainHandler;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Empty or null texts are skipped; a call before init throws, as nothing could be shown. */
    public static void show(CharSequence text) {
        if (application == null) {
            throw new IllegalStateException("Toaster has not been initialised");
        }
        if (text == null || text.length() == 0) {
            return;
        }
        // Toast needs a looper thread, so calls from workers are moved to the main thread.
        Runnable showIt = () -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIt.run();
        } else {
            mainHandler.post(showIt);
        }
    }

    public static void show(int stringId) {
        if (application == null) {
            throw new IllegalStateException("Toaster has not been initialised");
        }
        show(application.getString(stringId));
    }
}
