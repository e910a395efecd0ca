package com.calvenia.vpn.ui.serverlist;

import io.reactivex.functions.Action;

/**
 * Ends the held load-state result: once the one-second hold completes or is disposed, nothing is
 * held any more.
 */
public final class RetryFinallyAction implements Action {

    public final ServerListViewModel viewModel;

    public RetryFinallyAction(ServerListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.retryDisposable = null;
    }
}
