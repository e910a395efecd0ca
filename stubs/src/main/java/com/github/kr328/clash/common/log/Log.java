// Stand-in for Clash for Android's common.log.Log: the Clash modules' logger. Each line goes to
// android.util.Log under the tag "ClashForAndroid" and, when the app has set one, to Log.handler
// (VPNProvider sets a VpnLogHandler there).
package com.github.kr328.clash.common.log;

import com.github.kr328.clash.core.model.LogMessage;

public final class Log {
    public static final String TAG = "ClashForAndroid";

    /** Receives every line logged here; called on the logging thread. */
    public interface Handler {
        void handle(LogMessage.Level level, String message, Throwable throwable);
    }

    public static volatile Handler handler;

    private Log() {
    }

    public static void d(String message) {
        log(LogMessage.Level.Debug, message, null);
    }

    public static void i(String message) {
        log(LogMessage.Level.Info, message, null);
    }

    public static void w(String message, Throwable throwable) {
        log(LogMessage.Level.Warning, message, throwable);
    }

    public static void e(String message, Throwable throwable) {
        log(LogMessage.Level.Error, message, throwable);
    }

    private static void log(LogMessage.Level level, String message, Throwable throwable) {
        switch (level) {
            case Debug:
                android.util.Log.d(TAG, message, throwable);
                break;
            case Info:
                android.util.Log.i(TAG, message, throwable);
                break;
            case Warning:
                android.util.Log.w(TAG, message, throwable);
                break;
            default:
                android.util.Log.e(TAG, message, throwable);
                break;
        }
        Handler h = handler;
        if (h != null) {
            h.handle(level, message, throwable);
        }
    }
}
