package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;

/**
 * Caches the API config (/api/base/config); null until it was first fetched.
 */
public class ApiConfigProxy {

    public static final String KEY = "api_config";

    public static volatile ApiConfigProxy instance;

    public ConfigBean config;

    public static ApiConfigProxy getInstance() {
        if (instance == null) {
            synchronized (ApiConfigProxy.class) {
                if (instance == null) {
                    instance = new ApiConfigProxy();
                }
            }
        }
        return instance;
    }

    public ApiConfigProxy() {
        config = ProxyStore.load(KEY, ConfigBean.class);
    }

    /** A null value clears the cache. */
    public synchronized void update(ConfigBean value) {
        config = value;
        ProxyStore.save(KEY, value);
    }
}
