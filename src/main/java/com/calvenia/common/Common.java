package com.calvenia.common;

/**
 * The common module: the app-wide services (toast, loading, crash report, device id, HTTP
 * headers, install jobs, interaction) in {@code services}. Created once at start-up, next to the
 * module's EventBus index.
 */
public final class Common {
    public static Common instance;

    public Common() {
    }
}
