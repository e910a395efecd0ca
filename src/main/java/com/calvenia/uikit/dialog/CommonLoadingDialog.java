/*
 * Non-cancelable loading dialog whose layout appears only after a delay. Each onStart removes the
 * dim, hides the root layout and starts a 500 ms timer whose finish shows it; onStop cancels the
 * timer, so a dialog closed within 500 ms never shows its content.
 */
package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.stridedrift.silver.R;

/**
 * 展示一个不可取消的Loading，加载框延迟显示
 */
public class CommonLoadingDialog extends KeepBarDialog {
    public FrameLayout rootLayout;

    public CountDownTimer showDelayTimer;

    @Override
    public final int getLayoutId() {
        return R.layout.uikit_popup_loading;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        // Neither back nor outside taps dismiss it.
        setCancelable(false);
        // Found after the layout is set; onStart and the timer rely on it.
        rootLayout = findViewById(R.id.fl_root);
    }

    @Override
    public final int getWindowAnimationStyle() {
        return 0; // we don't need any window animation for loading dialog
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        rootLayout.setVisibility(View.GONE);

        if (showDelayTimer != null) {
            showDelayTimer.cancel();
        }
        // Created once and reused; the cancel above restarts the 500 ms delay from zero on each
        // start.
        if (showDelayTimer == null) {
            showDelayTimer = new CountDownTimer(500L, 100L) {
                // The 100 ms ticks are unused; only the finish matters.
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            };
        }
        showDelayTimer.start();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (showDelayTimer != null) {
            showDelayTimer.cancel();
        }
    }

    public CommonLoadingDialog(Activity activity) {
        super(activity);
    }
}
