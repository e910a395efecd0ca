package com.calvenia.vpn.ui.order;

import io.reactivex.functions.Action;

/**
 * Runs when an order request ends, whether it succeeded, failed or was disposed. Kind 1 ends the
 * pull-to-refresh of the order list; kind 0 reloads the list after a cancel request ended, so the
 * row shows the state the server now holds.
 */
public final class LoadingFinishedAction implements Action {
    public final NormalOrderFragment fragment;
    public final int kind;

    public LoadingFinishedAction(NormalOrderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The view may already be gone when a disposal ends the request.
        if (fragment.refreshLayout == null || fragment.getView() == null) {
            return;
        }
        if (kind == 0) {
            fragment.refreshLayout.autoRefresh();
        } else {
            fragment.refreshLayout.finishRefresh();
        }
    }
}
