package com.calvenia.vpn.manager.clash;

import android.os.Handler;
import android.os.Looper;

import com.github.kr328.clash.core.Clash;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts and stops the Clash core (the VPN connection). Start makes sure the profile is loaded
 * and the chosen server is selected first. State changes reach stateListeners on the main thread.
 */
public final class ClashStateManager {

    public interface StateListener {
        void onStateChanged(boolean started);
    }

    public static ClashStateManager instance;

    /** True while the core runs; changed on the main thread. */
    public volatile boolean started;
    public final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ClashStateManager getInstance() {
        if (instance == null) {
            instance = new ClashStateManager();
        }
        return instance;
    }

    /** Emits true once the core runs on the server's profile. Fails when it could not be loaded. */
    public Single<Boolean> start() {
        return Single.fromCallable(() -> {
            ClashConfigManager.getInstance().loadProfile();
            Clash.getInstance().start();
            return Boolean.TRUE;
        }).subscribeOn(Schedulers.io()).doOnSuccess(ok -> post(true));
    }

    /** Emits true once the core has stopped. */
    public Single<Boolean> stop() {
        return Single.fromCallable(() -> {
            Clash.getInstance().stop();
            return Boolean.TRUE;
        }).subscribeOn(Schedulers.io()).doOnSuccess(ok -> post(false));
    }

    private void post(boolean value) {
        handler.post(() -> {
            if (started == value) {
                return;
            }
            started = value;
            for (StateListener listener : stateListeners) {
                listener.onStateChanged(value);
            }
        });
    }
}
