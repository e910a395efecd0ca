package com.calvenia.common.services;

import com.calvenia.centralhub.services.IDeviceId;
import com.tencent.mmkv.MMKV;

import java.util.UUID;

/** A random id made on first use and kept in the "common" store, so it lasts until reinstall. */
public class DeviceIdImpl implements IDeviceId {
    public static DeviceIdImpl instance;

    public static final String KEY_DEVICE_ID = "device_id";

    public String deviceId;

    @Override
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            MMKV store = MMKV.mmkvWithID("common");
            String saved = store.getString(KEY_DEVICE_ID, null);
            if (saved == null || saved.isEmpty()) {
                saved = UUID.randomUUID().toString().replace("-", "");
                store.putString(KEY_DEVICE_ID, saved).apply();
            }
            deviceId = saved;
        }
        return deviceId;
    }
}
