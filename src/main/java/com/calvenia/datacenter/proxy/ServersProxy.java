package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches the server list (/api/hall/servers) and tells its listeners (the Clash server manager)
 * when a new one has been loaded.
 */
public class ServersProxy {

    public interface Listener {
        /** notify: whether the user should be told about the change. */
        void onServersLoaded(ServersBean servers, boolean notify);
    }

    public static final String KEY = "servers";

    public static volatile ServersProxy instance;

    public ServersBean servers;
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static ServersProxy getInstance() {
        if (instance == null) {
            synchronized (ServersProxy.class) {
                if (instance == null) {
                    instance = new ServersProxy();
                }
            }
        }
        return instance;
    }

    public ServersProxy() {
        servers = ProxyStore.load(KEY, ServersBean.class);
    }

    public void onServersLoaded(ServersBean bean, boolean notify) {
        synchronized (this) {
            servers = bean;
            ProxyStore.save(KEY, bean);
        }
        for (Listener listener : listeners) {
            listener.onServersLoaded(bean, notify);
        }
    }
}
