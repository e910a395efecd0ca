/*
 * Connects the balance list's refresh layout to BalanceDetailActivity.loadLogs. It passes null for
 * the first page, or the id of the last loaded row as the cursor.
 */
package com.calvenia.vpn.ui;

import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * Pull-to-refresh loads the first page of balance logs; load-more asks for the page after the
 * last row shown.
 */
public final class RefreshAndLoadListener implements OnRefreshListener, OnLoadMoreListener {
    public final BalanceDetailActivity activity;

    public RefreshAndLoadListener(BalanceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        activity.loadLogs(null);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        List data = activity.adapter.getData();
        // The last row's id is the cursor, so rows ending in id 7 ask for the page after 7. With
        // no rows, null makes load-more act like a refresh.
        activity.loadLogs(data.isEmpty() ? null : ((LogsBean.LogBean) data.get(data.size() - 1)).getId());
    }
}
