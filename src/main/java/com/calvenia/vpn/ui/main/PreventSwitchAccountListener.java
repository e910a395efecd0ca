package com.calvenia.vpn.ui.main;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * The "switch account prevented" notice has only an acknowledge button: a guest holding VIP would
 * lose it by switching, so nothing else happens.
 */
public final class PreventSwitchAccountListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }
}
