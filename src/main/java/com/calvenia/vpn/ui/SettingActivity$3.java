package com.calvenia.vpn.ui;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Buttons of the "log uploaded" dialog: its confirm button reads "customer service" and opens it,
 * its cancel button reads "confirm" and only closes.
 */
public final class SettingActivity$3 implements CommonWhiteDialog.CommonWhiteDialogListener {

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        RouterImpl.getInstance().handleServiceAction();
    }
}
