/*
 * Refreshes the card-key order list and opens a dialog for a tapped row. The refresh stores its
 * Disposable on the fragment so the next refresh can cancel it; the response fills the adapter in
 * accept, and run, set as doFinally, ends the pull-to-refresh however the request ended.
 */
package com.calvenia.vpn.ui.order;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import callbacks.ToastErrorConsumer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.ui.dialog.OrderCardKeyDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * One class serves CardKeyOrderFragment as refresh listener (kind 0), row click handler (kind 1),
 * and, inside the load it starts, as the exchange-log consumer and the finally action.
 */
public final class CardKeyOrderCallbacks implements OnRefreshListener, ThrottleOnItemClickListener,
        Consumer, Action {
    /**
     * The fragment's request, adapter, loaded and refreshLayout fields are read and written by
     * these callbacks.
     */
    public final CardKeyOrderFragment fragment;
    public final int kind;

    public CardKeyOrderCallbacks(CardKeyOrderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    /**
     * Loads all exchange records. A request still running is released first, so at most one
     * result reaches the list.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (fragment.request != null) {
            fragment.request.dispose();
            fragment.request = null;
        }
        // Results are observed on the main thread because they touch the adapter; AutoDispose ends
        // the request at the view lifecycle's ON_DESTROY, which also triggers doFinally.
        SingleSubscribeProxy proxy = new HttpBuilder("/api/trans/shop/card/exchangeLogs")
                .request(ExchangeLogsBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        fragment.getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY)));
        IToast toast = CentralHub.getService(IToast.class);
        // Errors are shown as toasts; the adapter keeps its previous rows.
        fragment.request = proxy.subscribe(this, new ToastErrorConsumer(toast, 13));
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // Forwards to the default method of ThrottleOnItemClickListener.
        ThrottleOnItemClickListener.super.onItemClick(adapter, view, position);
    }

    @Override
    public void onThrottleItemClick(int position) {
        // position indexes the adapter's current data, which accept last replaced, so it matches
        // the row shown.
        ExchangeLogsBean.LogBean log = (ExchangeLogsBean.LogBean) fragment.adapter.getData().get(position);
        new OrderCardKeyDialog(fragment.requireActivity(), log).show();
    }

    @Override
    public void accept(Object o) {
        ExchangeLogsBean logs = (ExchangeLogsBean) o;
        // setList replaces the rows wholesale, so a refresh never appends duplicates.
        fragment.adapter.setList(logs.getLogs());
        // The empty view is set only after the first answer, so it does not show while loading.
        if (!fragment.loaded) {
            fragment.loaded = true;
            fragment.adapter.setEmptyView(R.layout.app_view_list_empty);
        }
    }

    @Override
    public void run() {
        // run also fires when the request is disposed at ON_DESTROY, when refreshLayout may
        // already be gone.
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.finishRefresh();
        }
    }
}
