package com.calvenia.vpn.service;

import android.os.Handler;
import android.os.Looper;

import com.calvenia.centralhub.services.IMigration;
import com.calvenia.core.Optional;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Moves settings an older version kept in its own store into the current ones, once per install.
 * Navigation waits for it (see waitForMigration); the waiters are released on the main thread.
 */
public final class MigrationImpl implements IMigration {
    public static MigrationImpl instance;

    /** Set on the main thread once the migration has run. */
    public boolean migrated;
    /** Emitters waiting for the migration, completed and cleared when it is done. */
    public final LinkedList<SingleEmitter> pendingEmitters = new LinkedList<>();

    public MigrationImpl() {
        Schedulers.io().scheduleDirect(this::migrate);
    }

    /** A Single that succeeds once the migration has run (at once if it already has). */
    public Single waitForMigration() {
        return Single.create(new PendingRouteSubscriber(this));
    }

    private void migrate() {
        MMKV common = MMKV.mmkvWithID("common");
        if (!common.getBoolean("migrated", false)) {
            // Older versions kept the app store under "default"; its keys move to "app" unless
            // the new store already has them.
            MMKV old = MMKV.mmkvWithID("default");
            MMKV app = MMKV.mmkvWithID("app");
            for (java.util.Map.Entry<String, ?> entry : old.getAll().entrySet()) {
                Object value = entry.getValue();
                if (app.contains(entry.getKey())) {
                    continue;
                }
                if (value instanceof String) {
                    app.putString(entry.getKey(), (String) value);
                } else if (value instanceof Integer) {
                    app.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    app.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Boolean) {
                    app.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Float) {
                    app.putFloat(entry.getKey(), (Float) value);
                }
            }
            old.clear();
            common.putBoolean("migrated", true);
        }
        new Handler(Looper.getMainLooper()).post(this::onMigrated);
    }

    private void onMigrated() {
        migrated = true;
        ArrayList<SingleEmitter> waiting = new ArrayList<>(pendingEmitters);
        pendingEmitters.clear();
        for (SingleEmitter emitter : waiting) {
            emitter.onSuccess(Optional.EMPTY);
        }
    }
}
