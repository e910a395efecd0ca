/*
 * Receives the order list's callbacks for NormalOrderFragment: pull-to-refresh, row taps, taps on
 * a row's cancel button, and the successful result of the orders request. The fragment creates a
 * separate instance for each role. All of them act on the fragment's shared adapter and loaded
 * flag.
 */
package com.calvenia.vpn.ui.order;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.util.ThrottleOnItemChildClickListener;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.stridedrift.silver.R;

import io.reactivex.functions.Consumer;

public final class NormalOrderCallbacks
        implements ThrottleOnItemChildClickListener,
        OnRefreshListener,
        ThrottleOnItemClickListener, Consumer {
    public final NormalOrderFragment fragment;

    public NormalOrderCallbacks(NormalOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        ThrottleOnItemChildClickListener.super.onItemChildClick(adapter, view, position);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        ThrottleOnItemClickListener.super.onItemClick(adapter, view, position);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull starts a fresh load, and loadOrders first disposes any request that is still
        // running.
        fragment.loadOrders();
    }

    /**
     * Cancelling asks for confirmation first; the row position is handed to NormalOrderFragment.CancelOrderListener
     * as the dialog listener.
     */
    @Override
    public void onThrottleItemChildClick(int position) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(fragment.requireActivity());
        dialog.setContent(fragment.getString(R.string.app_cancel_order_dialog_content));
        dialog.listener = new NormalOrderFragment.CancelOrderListener(fragment, position);
        dialog.show();
    }

    @Override
    public void onThrottleItemClick(int position) {
        // The position indexes the adapter's current data directly, so the order opened is the one
        // at that row at tap time.
        OrdersBean.OrderBean item = (OrdersBean.OrderBean) fragment.adapter.getData().get(position);
        new OrderDialog(fragment.requireActivity(), item).show();
    }

    @Override
    public void accept(Object o) {
        // Runs on the main thread, because loadOrders observes the request there.
        OrdersBean resp = (OrdersBean) o;
        // setList replaces the whole list with the response's orders, so a refresh never appends
        // duplicates.
        fragment.adapter.setList(resp.getOrders());
        // The loaded flag lets setEmptyView run only on the first successful response, not on later
        // refreshes.
        if (!fragment.loaded) {
            fragment.loaded = true;
            fragment.adapter.setEmptyView(R.layout.app_view_list_empty);
        }
    }
}
