package com.calvenia.datacenter.manager;

import android.os.SystemClock;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.third.login.compat.DatabaseLookup;
import com.calvenia.vpn.manager.UpgradeResultCallback;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads the server list (/api/hall/servers) into ServersProxy. loadingState: 0 not yet, 1
 * loading, 2 loaded, 3 failed; each change is posted on VPNRepository's bus.
 */
public class ServersManager {

    /** A list younger than this is not loaded again unless a refresh asks for it. */
    public static final long MAX_AGE_MS = 5 * 60 * 1000L;

    public static volatile ServersManager instance;

    /** elapsedRealtime of the last successful load; 0 never. */
    public volatile long lastLoadedAt;
    public volatile int loadingState;
    /** A refresh was asked for while a load ran: the list is loaded again when that load ends. */
    public volatile boolean refreshPending;
    public final VPNRepository repositoryContext;

    public static ServersManager getInstance() {
        if (instance == null) {
            synchronized (ServersManager.class) {
                if (instance == null) {
                    instance = new ServersManager();
                }
            }
        }
        return instance;
    }

    public ServersManager() {
        repositoryContext = VPNRepository.getInstance();
    }

    /**
     * Loads the list unless a load is running or a fresh list is loaded. notify is handed on to
     * ServersProxy with the result.
     */
    public void loadServers(boolean notify) {
        synchronized (this) {
            if (loadingState == 1) {
                return;
            }
            if (loadingState == 2 && lastLoadedAt != 0 && SystemClock.elapsedRealtime() - lastLoadedAt < MAX_AGE_MS) {
                return;
            }
            loadingState = 1;
        }
        repositoryContext.onServersLoadingStateChanged(1);
        HttpBuilder builder = new HttpBuilder("/api/hall/servers");
        // A list carrying the label "none" is refused as a format error.
        // Deferred, so a failure to build the request also ends as state 3.
        Single.defer(() -> builder.request(ServersBean.class))
                .map(new DatabaseLookup(builder, 16))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (refreshPending) {
                        refreshPending = false;
                        refreshServers(notify);
                    }
                })
                .subscribe(new UpgradeResultCallback(this, notify, 4), error -> {
                    loadingState = 3;
                    repositoryContext.onServersLoadingStateChanged(3);
                });
    }

    /**
     * Loads the list again even when the loaded one is still fresh. A load that is running may
     * have been asked for another user, so the list is loaded again once it ends.
     */
    public void refreshServers(boolean notify) {
        synchronized (this) {
            if (loadingState == 1) {
                refreshPending = true;
                return;
            }
        }
        lastLoadedAt = 0;
        loadServers(notify);
    }
}
