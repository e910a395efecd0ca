/*
 * Shows a prize result: the prize title in bold orange type between two fixed strings, plus rule
 * text. A Lottie background plays while the content card scales in. setupWindow binds the views
 * and text once. onStart resets the card to zero scale, restarts the animation and adds an update
 * listener that drives the card's scale. onStop cancels the animation and removes the update
 * listeners, so each showing replays from the start.
 */
package com.calvenia.vpn.ui.dialog;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.utils.BaseLottieAnimator;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.vpn.ui.login.LoginErrorHandler;
import com.stridedrift.silver.R;

public class LotterySuccessDialog extends BaseDialog {

    public static final int DEFAULT_STATE = 0;

    public interface Listener {

    }

    public final String title, ruleContent;

    @Nullable
    public LoginErrorHandler listener;

    public LottieAnimationView backgroundAnimation;
    public ConstraintLayout contentLayout;
    public TextView contentText;
    public TextView ruleContentView;
    public Button confirmButton;

    @Nullable
    public ValueAnimator animator;

    public LotterySuccessDialog(FragmentActivity activity, String title, String content) {
        super(activity);
        this.title = title;
        this.ruleContent = content;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_lottery_success;
    }

    @Override
    public final int getWindowAnimationStyle() {
        return 0;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        backgroundAnimation = findViewById(R.id.lav_bg);
        contentLayout = findViewById(R.id.cl_content);
        contentText = findViewById(R.id.tv_content);
        ruleContentView = findViewById(R.id.tv_rule_content);
        confirmButton = findViewById(R.id.btn_confirm);

        SpanUtils spanUtil = SpanUtils.with(contentText);
        spanUtil.append(getContext().getString(R.string.app_lottery_success_dialog_content));
        spanUtil.append(title);
        // Uses a literal ARGB value with full alpha and a 22dp size, so the title stands out
        // between the two fixed strings.
        spanUtil.foregroundColor = 0xFFFF6A00;
        spanUtil.fontSize = SizeUtils.dp2px(22f);
        spanUtil.append(getContext().getString(R.string.app_lottery_success_dialog_content_1));
        spanUtil.create();
        ruleContentView.setText(ruleContent);

        // Dismisses only when listener is set; otherwise the confirm tap is ignored.
        confirmButton.setOnClickListener(view -> {
            if (listener != null) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Starting at zero scale hides the card until the animation progress passes 0.3.
        contentLayout.setScaleX(0);
        contentLayout.setScaleY(0);
        // Resetting progress to 0 makes every showing replay the background from the start.
        backgroundAnimation.setProgress(0f);
        backgroundAnimation.playAnimation();
        backgroundAnimation.addAnimatorUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            if (progress > 0.3) {
                // Scale is progress plus 0.5, capped at 1. At 0.31 it is 0.81, and from 0.5 on it
                // stays 1, so the card jumps from 0 to about 0.8 once progress passes 0.3 and
                // grows to full size as the background plays on.
                float scaleProgress = (float) animation.getAnimatedValue() + 0.5f;
                if (scaleProgress > 1) {
                    scaleProgress = 1f;
                }
                contentLayout.setScaleX(scaleProgress);
                contentLayout.setScaleY(scaleProgress);
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Cancelling first stops progress updates before the listeners are removed.
        backgroundAnimation.cancelAnimation();
        // Drop our listeners but keep the drawable's own progress listener
        // Clears the listener added in onStart so the next show does not stack a second one.
        backgroundAnimation.removeAllUpdateListeners();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
