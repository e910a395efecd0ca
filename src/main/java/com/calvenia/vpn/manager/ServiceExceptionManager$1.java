package com.calvenia.vpn.manager;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * The service-exception alert has only a confirm button, which closes it.
 */
final class ServiceExceptionManager$1 implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }
}
