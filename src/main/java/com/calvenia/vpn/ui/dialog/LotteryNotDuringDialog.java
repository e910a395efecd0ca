/*
 * Shows the given text in a non-cancelable dialog with one confirm button. The button closes the
 * dialog only when a listener has been set.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.ui.login.LoginErrorHandler;
import com.stridedrift.silver.R;

public class LotteryNotDuringDialog extends BaseDialog {

    public interface Listener {

    }

    public final String content;

    @Nullable
    public LoginErrorHandler listener;

    public TextView ruleContentView;
    public Button confirmButton;

    public LotteryNotDuringDialog(FragmentActivity activity, String content) {
        super(activity);
        this.content = content;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_lottery_not_during;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        ruleContentView = findViewById(R.id.tv_rule_content);
        confirmButton = findViewById(R.id.btn_confirm);

        ruleContentView.setText(content);

        // A tap closes the dialog only if listener has been assigned; otherwise nothing happens.
        confirmButton.setOnClickListener(view -> {
            if (listener != null) {
                dismiss();
            }
        });
        // Outside taps do not cancel it, so confirm with a listener set is the exit that is shown.
        setCanceledOnTouchOutside(false);
    }
}
