package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the "address could not be bound" dialog, which has only the confirm button: it
 * closes the dialog.
 */
final class WithdrawActivity$3 implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final WithdrawActivity activity;

    public WithdrawActivity$3(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }
}
