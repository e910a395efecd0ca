package com.calvenia.uikit.view.countdowntext;

import android.widget.TextView;

/**
 * The one-second tick of a countdown view. While running the view is disabled and shows
 * "<n>s"; at 0 it shows its original text again and is enabled. Posted to the view itself, so
 * removeCallbacks on the view stops it.
 */
public final class CountdownTextHelper implements Runnable {
    public final TextView textView;
    public CharSequence originalText;
    public int totalTime = 60;
    public int remainingTime;

    public CountdownTextHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * Starts from totalTime, replacing any running countdown.
     */
    public void start() {
        if (remainingTime <= 0) {
            originalText = textView.getText();
        }
        textView.removeCallbacks(this);
        textView.setEnabled(false);
        remainingTime = totalTime;
        textView.post(this);
    }

    /**
     * Stops and restores the original text.
     */
    public void stop() {
        textView.removeCallbacks(this);
        if (remainingTime > 0) {
            remainingTime = 0;
            textView.setText(originalText);
        }
        textView.setEnabled(true);
    }

    @Override
    public void run() {
        if (remainingTime <= 0) {
            textView.setText(originalText);
            textView.setEnabled(true);
            return;
        }
        textView.setText(remainingTime + "s");
        remainingTime--;
        textView.postDelayed(this, 1000L);
    }
}
