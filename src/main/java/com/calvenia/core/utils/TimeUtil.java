/*
 * Compares two epoch-millisecond instants by calendar day in the device's default time zone.
 */
package com.calvenia.core.utils;

import java.util.Calendar;

/** Date helpers on epoch milliseconds, in the device's time zone. */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        // Era, year and day-of-year together fix one day; day-of-year alone would also match the
        // same date in other years.
        return c1.get(Calendar.ERA) == c2.get(Calendar.ERA)
                && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
