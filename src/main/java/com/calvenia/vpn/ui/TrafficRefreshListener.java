package com.calvenia.vpn.ui;

import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * Pull-to-refresh loads the first page of traffic logs; load-more asks for the page after the
 * last row shown.
 */
public final class TrafficRefreshListener implements OnRefreshListener, OnLoadMoreListener {
    public final TrafficActivity activity;

    public TrafficRefreshListener(TrafficActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        activity.loadLogs(null);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        List data = activity.trafficAdapter.getData();
        // With no rows yet, load-more is the same as loading the first page.
        activity.loadLogs(data.isEmpty() ? null : ((LogsBean.LogBean) data.get(data.size() - 1)).getId());
    }
}
