package com.calvenia.vpn.ui.order;

import callbacks.ToastErrorConsumer;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleDoFinally;

/**
 * Lists shop orders with pull-to-refresh, a cancel button per row and a detail dialog on row
 * click.
 */
public class NormalOrderFragment extends BaseFragment {
    public BaseQuickAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public boolean loaded;
    public Disposable request;

    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_order_normal;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        recyclerView = view.findViewById(R.id.rv_order);
        refreshLayout.B(new ClassicsHeader(Y()));
        refreshLayout.A(new ClassicsFooter(Y()));
        refreshLayout.o0 = new NormalOrderCallbacks(this);
        adapter = new NormalOrderFragment$1(this);
        // the cancel button reports child clicks
        adapter.l.add(new int[] {R.id.btn_cancel}[0]);
        // NormalOrderCallbacks also serves as the refresh listener and, in loadOrders, as the
        // success handler.
        adapter.g = new NormalOrderCallbacks(this);
        adapter.h = new NormalOrderCallbacks(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(Y()));
        recyclerView.addItemDecoration(new NormalOrderFragment$3(this));
        refreshLayout.h();
    }

    /**
     * Any held request handle is released and cleared before a new request is built, so at most
     * one handle is held at a time.
     */
    public final void loadOrders() {
        if (request != null) {
            request.f();
            request = null;
        }
        ShopRepository.getInstance();
        Single orders = new HttpBuilder("/api/trans/shop/orders").toSingle(OrdersBean.class)
                .f(AndroidSchedulers.a());
        // The finally action runs after success, error or disposal, so the loading state ends on
        // every path.
        SingleDoFinally finished = new SingleDoFinally<>(orders, new LoadingFinishedAction(this, 1));
        // AutoDispose ends the subscription at ON_DESTROY, so no result reaches the adapter after
        // that point.
        SingleSubscribeProxy proxy = (SingleSubscribeProxy) AutoDispose
                .a(AndroidLifecycleScopeProvider.c(i0, Lifecycle.Event.ON_DESTROY))
                .a(finished);
        IToast toast = CentralHub.get(IToast.class);
        // The handle is kept so the next call can release it first.
        request = proxy.c(new NormalOrderCallbacks(this), new ToastErrorConsumer(toast, 13));
    }
}
