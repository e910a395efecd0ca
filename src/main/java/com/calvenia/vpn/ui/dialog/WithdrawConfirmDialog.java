/*
 * Shows a withdrawal amount and address for confirmation and forwards the cancel and confirm
 * button presses to a Listener. setupWindow formats the amount once through
 * StringUtil.formatAmount with 6 as its first argument, and shows the address as given.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.calvenia.core.utils.StringUtil;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.ui.WithdrawActivity;
import com.stridedrift.silver.R;

public class WithdrawConfirmDialog extends BaseDialog {
    public final double amount;
    public final String address;
    /**
     * Set after construction; while it is null, both buttons do nothing. The dialog never
     * dismisses itself, so the listener decides whether to close it.
     */
    public Listener listener;
    public TextView amountView;
    public TextView addressView;
    public Button cancelButton;
    public Button confirmButton;

    public WithdrawConfirmDialog(WithdrawActivity activity, double amount, String address) {
        super(activity);
        this.amount = amount;
        this.address = address;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_withdraw_confirm;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        amountView = findViewById(R.id.tv_amount);
        addressView = findViewById(R.id.tv_address);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);


        amountView.setText(StringUtil.formatAmount(6, amount));
        addressView.setText(address);

        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(this);
            }
        });
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            }
        });
    }

    public interface Listener {
        void onCancel(WithdrawConfirmDialog dialog);

        void onConfirm(WithdrawConfirmDialog dialog);
    }
}
