// Stand-in for Clash for Android's service.store.ServiceStore: the VPN service settings kept in
// the "service" SharedPreferences, here the per-app access control (mode and package list).
package com.github.kr328.clash.service.store;

import android.content.Context;

import com.github.kr328.clash.common.store.SharedPreferenceProvider;
import com.github.kr328.clash.common.store.Store;
import com.github.kr328.clash.service.model.AccessControlMode;

import java.util.Set;

public class ServiceStore {
    public static final String FILE_NAME = "service";
    public static final String KEY_ACCESS_CONTROL_MODE = "access_control_mode";
    public static final String KEY_ACCESS_CONTROL_PACKAGES = "access_control_packages";

    public final Store store;

    public ServiceStore(Context context) {
        store = new Store(new SharedPreferenceProvider(
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)));
    }

    /** AcceptAll until a mode is set. */
    public AccessControlMode getAccessControlMode() {
        return store.getEnum(KEY_ACCESS_CONTROL_MODE, AccessControlMode.AcceptAll, AccessControlMode.class);
    }

    public void setAccessControlMode(AccessControlMode mode) {
        store.setEnum(KEY_ACCESS_CONTROL_MODE, mode);
    }

    /** Package names; empty until a list is set. */
    public Set<String> getAccessControlPackages() {
        return store.getStringSet(KEY_ACCESS_CONTROL_PACKAGES);
    }

    public void setAccessControlPackages(Set<String> packages) {
        store.setStringSet(KEY_ACCESS_CONTROL_PACKAGES, packages);
    }
}
