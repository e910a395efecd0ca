package com.calvenia.uikit.util;

import android.content.res.Resources;

/**
 * dp to px with the system display metrics, which AndroidAutoSize does not rescale.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    /**
     * Rounded to the nearest pixel: 1.5 dp at density 2 gives 3.
     */
    public static int dp2px(float dp) {
        final float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }
}
