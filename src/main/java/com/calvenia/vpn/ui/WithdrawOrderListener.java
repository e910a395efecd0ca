/*
 * Loads and shows the user's withdraw order list in WithdrawOrderActivity. onRefresh() requests
 * the withdrawOrders endpoint, ties the request to the activity's lifecycle and runs
 * InviteFinallyAction once the request ends, whatever the outcome. It hands the result to a new
 * WithdrawOrderListener, whose accept() fills the adapter and marks that no more data exists.
 * Tapping an item child copies that order's trade number and toasts a confirmation.
 */
package com.calvenia.vpn.ui;

import android.view.View;

import androidx.annotation.NonNull;

import androidx.lifecycle.Lifecycle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleOnItemChildClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.Single;

import java.util.Objects;

import callbacks.ToastErrorConsumer;

public final class WithdrawOrderListener implements OnRefreshListener, ThrottleOnItemChildClickListener, Consumer {
    public final WithdrawOrderActivity activity;

    public WithdrawOrderListener(WithdrawOrderActivity withdrawOrderActivity) {
        this.activity = withdrawOrderActivity;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        WithdrawOrdersBean withdrawOrdersBean = (WithdrawOrdersBean) obj;
        WithdrawOrderActivity withdrawOrderActivity = this.activity;
        withdrawOrderActivity.orderAdapter.setList(withdrawOrdersBean.getOrders());
        // The whole list arrives in one response, so load-more is switched off after every
        // refresh.
        withdrawOrderActivity.refreshLayout.setNoMoreData(true);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Delegates to the interface's default method instead of handling the click here; the
        // copying happens in onThrottleItemChildClick.
        ThrottleOnItemChildClickListener.super.onItemChildClick(baseQuickAdapter, view, position);
    }

    @Override // com.calvenia.uikit.util.ThrottleOnItemChildClickListener
    public void onThrottleItemChildClick(int position) {
        // position indexes the adapter's current data, so an index outside that list makes get()
        // throw.
        ClipboardUtils.copyText(((WithdrawOrdersBean.OrderBean) this.activity.orderAdapter.getData().get(position)).getTrade_no());
        CentralHub.getService(IToast.class).show(R.string.app_common_copied);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Only touches the AccountRepository singleton; the request itself is built directly with
        // HttpBuilder.
        AccountRepository.getInstance().getClass();

        Single observeOn = new HttpBuilder("/api/user/account/withdrawOrders").request(WithdrawOrdersBean.class).observeOn(AndroidSchedulers.mainThread());

        WithdrawOrderActivity withdrawOrderActivity = this.activity;
        InviteFinallyAction inviteFinallyAction = new InviteFinallyAction(withdrawOrderActivity, 5);
        // doFinally runs InviteFinallyAction after success, error or disposal alike.
        SingleDoFinally singleDoFinally = new SingleDoFinally(observeOn, inviteFinallyAction);

        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        // Binding to ON_DESTROY disposes the request if the activity is destroyed before it
        // finishes.
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(withdrawOrderActivity, event)).apply(singleDoFinally);

        // A fresh listener receives the result and shares the same activity as this one.
        WithdrawOrderListener withdrawOrderListener = new WithdrawOrderListener(withdrawOrderActivity);
        IToast iToast = CentralHub.getService(IToast.class);
        Objects.requireNonNull(iToast);
        proxy.subscribe(withdrawOrderListener, new ToastErrorConsumer(iToast, 13));
    }
}
