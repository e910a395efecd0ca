package com.calvenia.uikit.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Builds styled text piece by piece. Each {@link #append(CharSequence)} starts a new piece; the
 * public style fields set after it (colour, size in px, bold, click span) apply to that piece
 * only, and are reset when the next piece starts. {@link #create()} closes the last piece and,
 * when built {@link #with(TextView)}, sets the text on that view.
 */
public final class SpanUtils {
    private static final int COLOR_DEFAULT = 0xFEFFFFFF;

    public TextView textView;
    public final SpannableStringBuilder builder = new SpannableStringBuilder();

    public CharSequence text;
    public int foregroundColor = COLOR_DEFAULT;
    public int fontSize = -1;
    public boolean isBold;
    public ClickableSpan clickSpan;

    public SpanUtils() {
    }

    public static SpanUtils with(TextView textView) {
        SpanUtils utils = new SpanUtils();
        utils.textView = textView;
        return utils;
    }

    public SpanUtils append(CharSequence text) {
        applyLast();
        this.text = text;
        return this;
    }

    public SpannableStringBuilder create() {
        applyLast();
        if (textView != null) {
            // Click spans only react once the view has a movement method.
            if (hasClickSpan() && textView.getMovementMethod() == null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            textView.setText(builder);
        }
        return builder;
    }

    private boolean hasClickSpan() {
        return builder.getSpans(0, builder.length(), ClickableSpan.class).length > 0;
    }

    private void applyLast() {
        if (text == null) {
            return;
        }
        final int start = builder.length();
        builder.append(text);
        final int end = builder.length();
        final int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        if (foregroundColor != COLOR_DEFAULT) {
            builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
        }
        if (fontSize != -1) {
            builder.setSpan(new AbsoluteSizeSpan(fontSize, false), start, end, flag);
        }
        if (isBold) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
        }
        if (clickSpan != null) {
            builder.setSpan(clickSpan, start, end, flag);
        }
        text = null;
        foregroundColor = COLOR_DEFAULT;
        fontSize = -1;
        isBold = false;
        clickSpan = null;
    }
}
