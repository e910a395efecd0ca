// Stand-in for Clash for Android's common.store.Store: typed values kept in a provider's
// SharedPreferences (enums under their name). Writes are applied, not committed.
package com.github.kr328.clash.common.store;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Store {
    public final SharedPreferenceProvider provider;

    public Store(SharedPreferenceProvider provider) {
        this.provider = provider;
    }

    /** A stored name that is no longer a constant of the enum gives the default. */
    public <E extends Enum<E>> E getEnum(String key, E defaultValue, Class<E> type) {
        String name = provider.preferences.getString(key, null);
        if (name == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public <E extends Enum<E>> void setEnum(String key, E value) {
        provider.preferences.edit().putString(key, value.name()).apply();
    }

    /** A copy, so callers may change it without touching the stored set. */
    public Set<String> getStringSet(String key) {
        return new HashSet<>(provider.preferences.getStringSet(key, Collections.emptySet()));
    }

    public void setStringSet(String key, Set<String> value) {
        provider.preferences.edit().putStringSet(key, new HashSet<>(value)).apply();
    }
}
