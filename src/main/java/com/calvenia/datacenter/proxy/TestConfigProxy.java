package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean;

/**
 * Caches the test config (/api/base/test/config); null until it was first fetched.
 */
public class TestConfigProxy {

    public static final String KEY = "test_config";

    public static volatile TestConfigProxy instance;

    public ConfigBean config;

    public static TestConfigProxy getInstance() {
        if (instance == null) {
            synchronized (TestConfigProxy.class) {
                if (instance == null) {
                    instance = new TestConfigProxy();
                }
            }
        }
        return instance;
    }

    public TestConfigProxy() {
        config = ProxyStore.load(KEY, ConfigBean.class);
    }

    /** A null value clears the cache. */
    public synchronized void update(ConfigBean value) {
        config = value;
        ProxyStore.save(KEY, value);
    }
}
