package com.calvenia.vpn.util;

import java.util.Locale;

/** Text helpers of the VPN screens. */
public final class StringUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StringUtil() {
    }

    /** A byte count in the largest fitting unit of 1024, with two decimals above bytes ("1.50 GB"). */
    public static CharSequence formatTraffic(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
    }
}
