package com.calvenia.vpn.ui.order;

import androidx.lifecycle.Lifecycle;

import callbacks.ToastErrorConsumer;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * Listener of the cancel confirmation. Confirm posts the cancel request for the order at the row
 * position; on success a toast shows, and once the request ends the list reloads.
 */
class NormalOrderFragment$2 implements CommonWhiteDialog.CommonWhiteDialogListener, Consumer {
    public final NormalOrderFragment fragment;
    public final int position;

    public NormalOrderFragment$2(NormalOrderFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        // The list may have been refreshed while the dialog was open.
        if (position < 0 || position >= fragment.adapter.getData().size()) {
            return;
        }
        OrdersBean.OrderBean order = (OrdersBean.OrderBean) fragment.adapter.getData().get(position);
        HashMap<String, Object> params = new HashMap<>();
        params.put("trade_no", order.getTrade_no());
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/cancelOrder");
        builder.params = params;
        SingleSubscribeProxy proxy = (SingleSubscribeProxy) builder.submit(Object.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new LoadingFinishedAction(fragment, 0))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        fragment.getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY)));
        IToast toast = (IToast) CentralHub.getService(IToast.class);
        proxy.subscribe(this, new ToastErrorConsumer(toast, 13));
    }

    @Override
    public void accept(Object result) {
        ((IToast) CentralHub.getService(IToast.class)).show(R.string.app_cancel_order_success);
    }
}
