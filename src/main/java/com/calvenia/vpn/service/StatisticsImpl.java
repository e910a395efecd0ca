package com.calvenia.vpn.service;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.calvenia.centralhub.services.IStatistics;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.tencent.mmkv.MMKV;

/**
 * Counts VPN connections and the time spent connected, in the "app" store.
 */
public final class StatisticsImpl implements IStatistics, ClashStateManager.StateListener {
    public static final String KEY_CONNECT_COUNT = "statistics_connect_count";
    public static final String KEY_CONNECTED_MILLIS = "statistics_connected_millis";

    public static StatisticsImpl instance;

    public SharedPreferences.Editor appStore;
    /** elapsedRealtime when the current connection started, 0 while disconnected. */
    public long connectedAt;

    @Override
    public void onStateChanged(boolean running) {
        // appStore writes; the same store is read back through MMKV.
        SharedPreferences prefs = MMKV.mmkvWithID("app");
        if (running) {
            connectedAt = SystemClock.elapsedRealtime();
            appStore.putInt(KEY_CONNECT_COUNT, prefs.getInt(KEY_CONNECT_COUNT, 0) + 1).apply();
        } else if (connectedAt != 0) {
            long spent = SystemClock.elapsedRealtime() - connectedAt;
            connectedAt = 0;
            appStore.putLong(KEY_CONNECTED_MILLIS, prefs.getLong(KEY_CONNECTED_MILLIS, 0) + spent).apply();
        }
    }
}
