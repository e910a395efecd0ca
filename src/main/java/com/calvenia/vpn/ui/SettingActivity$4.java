package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.dialog.CancelAccountDialog;

/**
 * Buttons of the cancel-account dialog, which leaves dismissing to its listener.
 */
public final class SettingActivity$4 implements CancelAccountDialog.Listener {

    public final SettingActivity activity;

    public SettingActivity$4(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelClick(CancelAccountDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirmClick(CancelAccountDialog dialog) {
        dialog.dismiss();
        activity.cancelAccount();
    }
}
