package com.calvenia.uikit.view.countdowntext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * "Send code" text: after a code is sent it counts down 60 s, disabled, then can be tapped again.
 */
public class CountdownTextView extends AppCompatTextView {
    public final CountdownTextHelper countdownHelper;

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countdownHelper = new CountdownTextHelper(this);
        countdownHelper.originalText = getText();
    }

    public void startCountdown() {
        countdownHelper.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending tick must not outlive the screen.
        removeCallbacks(countdownHelper);
        super.onDetachedFromWindow();
    }
}
