package com.calvenia.vpn.ui;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Confirm of the "cache cleared" dialog (SettingResultHandler). The cached API config was removed,
 * so the app is relaunched to load it again from the server.
 */
public final class SettingActivity$1 implements CommonWhiteDialog.CommonWhiteDialogListener {

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        AppUtils.relaunchApp(true);
    }
}
