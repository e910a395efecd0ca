package com.calvenia.core.utils;

import android.util.Log;

/** Reporting of states the code does not expect. */
public final class CommonUtil {
    public static final String TAG = "CommonUtil";

    private CommonUtil() {
    }

    /** Logs an unexpected but harmless state. */
    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * Reports a state that points to a bug (an unknown code from the server, say). The stack
     * trace is logged with it so the caller can be found.
     */
    public static void reportError(String message) {
        Log.e(TAG, message, new IllegalStateException(message));
    }
}
