package com.calvenia.vpn.ui.serverlist;

import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Confirm of the time dialog shown after a mostly successful latency test: the servers are loaded
 * again, and clearing the flag dismisses the dialog (ServerListObserver kind 2).
 */
public final class ServerListActivity$5 implements CommonWhiteDialog.CommonWhiteDialogListener {

    public final ServerListActivity activity;

    public ServerListActivity$5(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        ((ServerListViewModel) activity.viewModel).autoRefreshPending.setValue(false);
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        ((ServerListViewModel) activity.viewModel).autoRefreshPending.setValue(false);
        ServersManager.getInstance().refreshServers(true);
    }
}
