package com.calvenia.vpn.ui.main;

import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * The "switch account prevented" notice has only an acknowledge button: a guest holding VIP would
 * lose it by switching; confirming puts the VPN settings back to their defaults.
 */
public final class PreventSwitchAccountListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        VPNRepository.getInstance().reset();
    }
}
