package com.calvenia.uikit.util;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shared clock of the Throttle* listeners: a second click on the same target within
 * {@link #INTERVAL_MS} is dropped, so a double tap does not open a screen or send a request twice.
 */
public final class ThrottleUtil {
    public static final long INTERVAL_MS = 500L;

    /**
     * Weak keys, so a view or listener that is gone is not kept alive by its last click time.
     */
    public static final Map<Object, Long> lastClickTimes = new WeakHashMap<>();

    private ThrottleUtil() {
    }

    /**
     * True if the click on this target should be handled, and records it.
     */
    public static boolean isValidClick(Map<Object, Long> times, Object target) {
        final long now = android.os.SystemClock.elapsedRealtime();
        synchronized (times) {
            final Long last = times.get(target);
            if (last != null && now - last < INTERVAL_MS && now >= last) {
                return false;
            }
            times.put(target, now);
            return true;
        }
    }

    public static boolean isValidClick(Object target) {
        return isValidClick(lastClickTimes, target);
    }
}
