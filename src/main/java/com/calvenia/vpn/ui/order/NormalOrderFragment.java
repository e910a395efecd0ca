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
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnRefreshListener(new NormalOrderCallbacks(this));
        adapter = new NormalOrderFragment$1(this);
        // the cancel button reports child clicks
        adapter.addChildClickViewIds(R.id.btn_cancel);
        // NormalOrderCallbacks also serves as the refresh listener and, in loadOrders, as the
        // success handler.
        adapter.setOnItemClickListener(new NormalOrderCallbacks(this));
        adapter.setOnItemChildClickListener(new NormalOrderCallbacks(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new NormalOrderFragment$3(this));
        refreshLayout.autoRefresh();
    }

    /**
     * Any held request handle is released and cleared before a new request is built, so at most
     * one handle is held at a time.
     */
    public final void loadOrders() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        ShopRepository.getInstance();
        Single orders = new HttpBuilder("/api/trans/shop/orders").request(OrdersBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        // The finally action runs after success, error or disposal, so the loading state ends on
        // every path.
        SingleDoFinally finished = new SingleDoFinally<>(orders, new LoadingFinishedAction(this, 1));
        // AutoDispose ends the subscription at ON_DESTROY, so no result reaches the adapter after
        // that point.
        SingleSubscribeProxy proxy = (SingleSubscribeProxy) AutoDispose
                .autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY))
                .apply(finished);
        IToast toast = CentralHub.getService(IToast.class);
        // The handle is kept so the next call can release it first.
        request = proxy.subscribe(new NormalOrderCallbacks(this), new ToastErrorConsumer(toast, 13));
    }
}
