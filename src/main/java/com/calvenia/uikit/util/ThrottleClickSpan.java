package com.calvenia.uikit.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Clickable text span that drops repeated taps within 500 ms. The link keeps the text colour it
 * was given and is not underlined.
 */
public abstract class ThrottleClickSpan extends ClickableSpan {
    /**
     * Last tap time per widget. Callers may replace the map; weak keys are expected.
     */
    public Map<Object, Long> lastClickTimes = new WeakHashMap<>();

    @Override
    public final void onClick(@NonNull View widget) {
        if (ThrottleUtil.isValidClick(lastClickTimes, widget)) {
            onSpanClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
    }

    protected abstract void onSpanClick(View widget);
}
