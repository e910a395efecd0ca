package com.calvenia.vpn.ui.serverlist;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Buttons of the VIP dialog raised by a locked node: confirm opens the shop. Either way the flag
 * that shows the dialog is cleared, which dismisses it (ServerListObserver kind 1).
 */
public final class ServerListActivity$4 implements CommonWhiteDialog.CommonWhiteDialogListener {

    public final ServerListActivity activity;

    public ServerListActivity$4(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        ((ServerListViewModel) activity.viewModel).emptyVisible.setValue(false);
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        ((ServerListViewModel) activity.viewModel).emptyVisible.setValue(false);
        RouterImpl.getInstance().navigateToShop();
    }
}
