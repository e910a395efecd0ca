package com.calvenia.vpn.ui.serverlist;

import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Confirm of the time dialog shown after a mostly successful latency test: the servers are loaded
 * again, and clearing the flag dismisses the dialog (ServerListObserver kind 2). Either button
 * records when the dialog was last shown, so it comes back a minute later at the earliest.
 */
public final class ServerListActivity$5 implements CommonWhiteDialog.CommonWhiteDialogListener {

    public final ServerListActivity activity;

    public ServerListActivity$5(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        CommonRepository.getInstance().lastShownTime = CommonRepository.currentTime();
        ((ServerListViewModel) activity.viewModel).autoRefreshPending.setValue(false);
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        CommonRepository.getInstance().lastShownTime = CommonRepository.currentTime();
        ((ServerListViewModel) activity.viewModel).autoRefreshPending.setValue(false);
        ServersManager.getInstance().refreshServers(true);
    }
}
