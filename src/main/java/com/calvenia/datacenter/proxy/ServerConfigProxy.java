package com.calvenia.datacenter.proxy;

import android.text.TextUtils;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;

import java.util.ArrayList;

/**
 * Caches the server config. Before any config has been loaded it holds a default one whose only
 * address is the configured server config address (AppProxy), so the version check always has
 * somewhere to load from.
 */
public class ServerConfigProxy {

    public static final String KEY = "server_config";
    /** The configured address a cached config was loaded for. */
    public static final String KEY_SOURCE = "server_config_source";

    public static volatile ServerConfigProxy instance;

    public ServerConfigBean config;

    public static ServerConfigProxy getInstance() {
        if (instance == null) {
            synchronized (ServerConfigProxy.class) {
                if (instance == null) {
                    instance = new ServerConfigProxy();
                }
            }
        }
        return instance;
    }

    public ServerConfigProxy() {
        String configured = AppProxy.getInstance().appConfig.getServerConfigUrl();
        ServerConfigBean saved = ProxyStore.load(KEY, ServerConfigBean.class);
        // A config cached for another address is stale once the address setting changed.
        if (saved != null && saved.getData() != null
                && TextUtils.equals(configured, ProxyStore.store().getString(KEY_SOURCE, null))) {
            config = saved;
        } else {
            config = defaultConfig(configured);
        }
    }

    public synchronized void update(ServerConfigBean bean) {
        if (bean == null || bean.getData() == null) {
            return;
        }
        // The configured address stays the last resort when the loaded config names others.
        String configured = AppProxy.getInstance().appConfig.getServerConfigUrl();
        if (bean.data.endpoints2 == null) {
            bean.data.endpoints2 = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(configured) && !bean.data.endpoints2.contains(configured)) {
            bean.data.endpoints2.add(configured);
        }
        config = bean;
        ProxyStore.save(KEY, bean);
        ProxyStore.store().putString(KEY_SOURCE, configured);
    }

    /** Drops the cached config and falls back to the configured address. */
    public synchronized void reset() {
        ProxyStore.save(KEY, null);
        config = defaultConfig(AppProxy.getInstance().appConfig.getServerConfigUrl());
    }

    public static ServerConfigBean defaultConfig(String serverConfigUrl) {
        ServerConfigBean bean = new ServerConfigBean();
        bean.data = new ServerConfigBean.DataBean();
        bean.data.endpoints2 = new ArrayList<>();
        if (!TextUtils.isEmpty(serverConfigUrl)) {
            bean.data.endpoints2.add(serverConfigUrl);
        }
        return bean;
    }
}
