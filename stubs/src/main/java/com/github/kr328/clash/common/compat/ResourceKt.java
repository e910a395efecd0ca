// Stand-in for Clash for Android's common.compat resource helpers (Resource.kt): the preferred
// locale of a configuration.
package com.github.kr328.clash.common.compat;

import android.content.res.Configuration;

import java.util.Locale;

public final class ResourceKt {
    private ResourceKt() {
    }

    /** The first locale of the configuration, or the default locale if it lists none. */
    public static Locale getPreferredLocale(Configuration configuration) {
        if (configuration.getLocales().isEmpty()) {
            return Locale.getDefault();
        }
        return configuration.getLocales().get(0);
    }
}
