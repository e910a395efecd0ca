package com.calvenia.uikit;

/**
 * Holder of the app's hooks into the UI kit. The app sets {@link #callback} once at start.
 */
public final class UIKit {
    /**
     * What the UI kit asks of the app.
     */
    public interface Callback {
        /**
         * An uncaught exception reached CrashCollectHandler; the crash file is already written.
         * Called on the crashing thread, just before the process's previous handler runs.
         */
        void onUncaughtException(Thread thread, Throwable throwable);
    }

    public static final UIKit instance = new UIKit();

    public Callback callback;

    public static UIKit getInstance() {
        return instance;
    }
}
