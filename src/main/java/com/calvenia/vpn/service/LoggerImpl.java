package com.calvenia.vpn.service;

import android.util.Log;

import com.calvenia.centralhub.services.ILogger;

/**
 * The app's log sink: every line goes to the Android log, prefixed with the tag it names. Until
 * init runs, info lines are dropped, so nothing is logged before the service is registered.
 */
public final class LoggerImpl implements ILogger {
    private static final String TAG = "VPN";

    public static LoggerImpl instance;
    public static volatile boolean initialized;

    public static LoggerImpl getInstance() {
        if (instance == null) {
            instance = new LoggerImpl();
        }
        return instance;
    }

    public static void init() {
        initialized = true;
    }

    @Override
    public void info(String tag, String message) {
        if (initialized) {
            Log.i(TAG, tag + ": " + message);
        }
    }

    @Override
    public void e(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        Log.e(TAG, tag + ": " + message, throwable);
    }
}
