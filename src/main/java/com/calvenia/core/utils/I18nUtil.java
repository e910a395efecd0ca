package com.calvenia.core.utils;

import java.util.Locale;

/** String formatting in the user's locale (texts shown on screen come from localized formats). */
public final class I18nUtil {
    private I18nUtil() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
