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

public class LotteryCompletedDialog extends BaseDialog {

    public interface Listener {

    }

    public final String content;

    @Nullable
    public LoginErrorHandler listener;

    public TextView ruleContentView;
    public Button confirmButton;

    public LotteryCompletedDialog(FragmentActivity activity, String content) {
        super(activity);
        this.content = content;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_lottery_completed;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        ruleContentView = findViewById(R.id.tv_rule_content);
        confirmButton = findViewById(R.id.btn_confirm);

        ruleContentView.setText(content);

        // Dismisses only when listener is non-null; with no listener the tap does nothing and the
        // dialog stays open.
        confirmButton.setOnClickListener(view -> {
            if (listener != null) {
                dismiss();
            }
        });
        // Together with the listener check on confirm, the dialog cannot be closed by tapping
        // outside it.
        setCanceledOnTouchOutside(false);
    }
}
