// Stand-in for Clash for Android's common.store.SharedPreferenceProvider: the SharedPreferences a
// Store reads and writes.
package com.github.kr328.clash.common.store;

import android.content.SharedPreferences;

public class SharedPreferenceProvider {
    public final SharedPreferences preferences;

    public SharedPreferenceProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
