package com.calvenia.uikit.util;

import android.view.View;

/**
 * Click listener that drops repeated clicks on the same view within 500 ms. Implementers handle
 * clicks in {@link #onThrottleClick(View)}; the default {@link #onClick(View)} does the throttling.
 */
public interface ThrottleClickListener extends View.OnClickListener {
    @Override
    default void onClick(View v) {
        if (ThrottleUtil.isValidClick(v)) {
            onThrottleClick(v);
        }
    }

    void onThrottleClick(View v);
}
