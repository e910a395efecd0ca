package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the "wallet could not be loaded" dialog: confirm (labelled retry) loads the wallet
 * again, cancel only closes the dialog.
 */
public final class WithdrawRetryListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final WithdrawActivity activity;

    public WithdrawRetryListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        activity.loadWallet();
    }
}
