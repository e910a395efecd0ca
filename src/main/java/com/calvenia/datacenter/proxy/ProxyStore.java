package com.calvenia.datacenter.proxy;

import android.text.TextUtils;

import com.calvenia.datacenter.gson.Gsons;
import com.tencent.mmkv.MMKV;

/**
 * Keeps the proxies' cached beans as JSON in one MMKV store, so they survive a restart. A value
 * that no longer parses counts as missing.
 */
public final class ProxyStore {

    public static final String MMKV_ID = "proxy";

    private ProxyStore() {
    }

    public static MMKV store() {
        return MMKV.mmkvWithID(MMKV_ID);
    }

    public static <T> T load(String key, Class<T> type) {
        String json = store().getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return Gsons.gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A null value removes the key. */
    public static void save(String key, Object value) {
        if (value == null) {
            store().removeValueForKey(key);
        } else {
            store().putString(key, Gsons.gson.toJson(value));
        }
    }
}
