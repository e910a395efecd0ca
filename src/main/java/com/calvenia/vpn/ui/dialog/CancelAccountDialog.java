/*
 * Shows an account-cancel confirmation whose confirm button counts down before it can be used, and
 * reports cancel and confirm taps to a listener. setupWindow binds the buttons and sets an 8-unit
 * total time. onStart restarts the countdown each time the dialog becomes visible, and onStop
 * halts it. So every showing starts a fresh countdown, and none runs while the dialog is hidden.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.countdowntext.CountdownButton;
import com.calvenia.uikit.view.countdowntext.CountdownTextHelper;
import com.stridedrift.silver.R;

public class CancelAccountDialog extends BaseDialog implements ThrottleClickListener {

    public interface Listener {
        void onCancelClick(CancelAccountDialog dialog);
        void onConfirmClick(CancelAccountDialog dialog);
    }

    /**
     * Stays null unless the caller sets it; then the taps are dropped and the dialog remains open.
     */
    @Nullable
    public Listener listener;

    public Button cancelButton;
    public CountdownButton confirmCountdownButton;

    public CancelAccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_cancel_account;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        cancelButton = findViewById(R.id.btn_cancel);
        confirmCountdownButton = findViewById(R.id.cbtn_confirm);

        cancelButton.setOnClickListener(this);
        confirmCountdownButton.setOnClickListener(this);
        // Sets the full time. onStart copies it into remainingTime each time the dialog starts, so
        // every showing counts down from this value.
        confirmCountdownButton.setTotalTime(8);
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Reset the countdown, then restart it from the full time with the button disabled
        CountdownTextHelper countdownHelper = confirmCountdownButton.countdownHelper;
        TextView textView = countdownHelper.textView;
        textView.setText(countdownHelper.originalText);
        textView.setEnabled(true);
        // Removing any pending run of the helper before posting it again stops a second show from
        // running two countdowns side by side.
        textView.removeCallbacks(countdownHelper);
        textView.setEnabled(false);
        countdownHelper.remainingTime = countdownHelper.totalTime;
        textView.post(countdownHelper);
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Stop the countdown and restore the original text
        CountdownTextHelper countdownHelper = confirmCountdownButton.countdownHelper;
        TextView textView = countdownHelper.textView;
        textView.setText(countdownHelper.originalText);
        textView.setEnabled(true);
        // Without this, the posted helper would keep firing on the text view after the dialog is
        // hidden.
        textView.removeCallbacks(countdownHelper);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancelClick(this);
            }
        } else if (id == R.id.cbtn_confirm) {
            if (listener != null) {
                listener.onConfirmClick(this);
            }
        }
    }
}
