package com.calvenia.datacenter.proxy;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.proxy.beans.AppInfo;

/**
 * Holds the app's local settings (appConfig) and saves them on save(). The server config address
 * is a project setting (R.string.default_server_config_url) until something sets another one.
 */
public class AppProxy {

    public interface Listener {
        void onEnhancedModeChanged(String enhancedMode);
    }

    public static final String KEY = "app_config";

    public static volatile AppProxy instance;

    public final AppInfo appConfig;
    /** Told after a saved enhanced-mode change; VPNRepository turns it into an event. */
    public Listener listener;

    public static AppProxy getInstance() {
        if (instance == null) {
            synchronized (AppProxy.class) {
                if (instance == null) {
                    instance = new AppProxy();
                }
            }
        }
        return instance;
    }

    public AppProxy() {
        AppInfo saved = ProxyStore.load(KEY, AppInfo.class);
        appConfig = saved != null ? saved : new AppInfo();
        if (TextUtils.isEmpty(appConfig.getServerConfigUrl())) {
            appConfig.setServerConfigUrl(Utils.getApp().getString(com.stridedrift.silver.R.string.default_server_config_url));
        }
    }

    public void save() {
        ProxyStore.save(KEY, appConfig);
    }

    /**
     * Points the app at another server config address and saves it. A server config cached from
     * the old address is dropped, so the next version check loads from the new one.
     */
    public void setServerConfigUrl(String url) {
        if (TextUtils.equals(url, appConfig.getServerConfigUrl())) {
            return;
        }
        appConfig.setServerConfigUrl(url);
        appConfig.setLastSuccessServerConfigUrl(null);
        save();
        ServerConfigProxy.getInstance().reset();
    }
}
