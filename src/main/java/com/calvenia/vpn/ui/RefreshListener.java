package com.calvenia.vpn.ui;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Invited users are paged by number: pull-to-refresh loads page 1, load-more the page after the
 * last one loaded (InviteResponseHandler keeps pageNo).
 */
public final class RefreshListener implements OnRefreshListener, OnLoadMoreListener {
    public final InviteDetailActivity activity;

    public RefreshListener(InviteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        activity.loadPage(1);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        activity.loadPage(activity.pageNo + 1);
    }
}
