package com.calvenia.vpn.manager;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Buttons of the "did you finish paying?" dialog. Either answer closes it: the order's state is
 * read from the server whenever the order and account screens show again.
 */
final class PayManager$1 implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }
}
