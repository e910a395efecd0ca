package com.calvenia.vpn.ui;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.functions.Action;

/**
 * The finally step of the list and wallet requests: it runs once a request succeeds, fails or is
 * disposed. Kinds 0 (balance logs), 1 (invited users), 2 (rebate logs), 3 (traffic logs) and 5
 * (withdrawal orders) end the refresh and load-more animations of the host's list; kind 4 marks
 * the wallet load of WithdrawActivity as over.
 */
public final class InviteFinallyAction implements Action {
    public final Object host;
    public final int kind;

    public InviteFinallyAction(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                finish(((BalanceDetailActivity) host).refreshLayout);
                return;
            case 1:
                finish(((InviteDetailActivity) host).refreshLayout);
                return;
            case 2:
                finish(((RebateDetailActivity) host).refreshLayout);
                return;
            case 3:
                finish(((TrafficActivity) host).refreshLayout);
                return;
            case 4:
                // The request is over, so there is nothing left to cancel on the next load.
                ((WithdrawActivity) host).requestDisposable = null;
                return;
            default:
                finish(((WithdrawOrderActivity) host).refreshLayout);
        }
    }

    /**
     * Both ends are finished: the same request serves pull-to-refresh and load-more, and finishing
     * one that is not running does nothing.
     */
    private static void finish(SmartRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }
}
