package com.calvenia.uikit.view.countdowntext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that can be locked for a countdown (e.g. a confirm that unlocks after a few seconds).
 * The owner drives countdownHelper; setTotalTime sets the length in seconds.
 */
public class CountdownButton extends AppCompatButton {
    public final CountdownTextHelper countdownHelper;

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        countdownHelper = new CountdownTextHelper(this);
        countdownHelper.originalText = getText();
    }

    public void setTotalTime(int seconds) {
        countdownHelper.totalTime = seconds;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(countdownHelper);
        super.onDetachedFromWindow();
    }
}
