package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/**
 * Caches the signed-in user's info (/api/user/info); null while nobody is signed in.
 */
public class SelfInfoProxy {

    public static final String KEY = "self_info";

    public static volatile SelfInfoProxy instance;

    public InfoBean info;

    public static SelfInfoProxy getInstance() {
        if (instance == null) {
            synchronized (SelfInfoProxy.class) {
                if (instance == null) {
                    instance = new SelfInfoProxy();
                }
            }
        }
        return instance;
    }

    public SelfInfoProxy() {
        info = ProxyStore.load(KEY, InfoBean.class);
    }

    /** A null value clears the cache. */
    public synchronized void update(InfoBean value) {
        info = value;
        ProxyStore.save(KEY, value);
    }
}
