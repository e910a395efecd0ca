package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Confirm of the "upload log" question in SettingActivity; also the target of
 * ActivityResultConsumer kind 0, which reads the activity from {@link #a}.
 */
public final class SettingActivity$2 implements CommonWhiteDialog.CommonWhiteDialogListener {

    public final SettingActivity a;

    public SettingActivity$2(SettingActivity activity) {
        this.a = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        a.uploadLog();
    }
}
