/*
 * Connects the rebate list's refresh layout to RebateDetailActivity.loadRebateLogs. That method
 * takes a cursor: null for the first page, or the id of the last loaded log.
 */
package com.calvenia.vpn.ui;

import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * Pull-to-refresh loads the first page of rebate logs; load-more asks for the page after the last
 * row shown.
 */
public final class RebateRefreshListener implements OnRefreshListener, OnLoadMoreListener {
    public final RebateDetailActivity activity;

    public RebateRefreshListener(RebateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        activity.loadRebateLogs(null);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        List<RebateLogsBean.LogBean> data = activity.adapter.getData();
        // With 20 rows whose last has id 42, load-more passes 42. An empty list passes null, so
        // load-more then behaves like a refresh.
        activity.loadRebateLogs(data.isEmpty() ? null : data.get(data.size() - 1).getId());
    }
}
