package com.calvenia.vpn.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ToastErrorConsumer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.manager.PayFlowCallback;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * One page of the shop: the plans of one shop ("time" or "traffic") with their prices. Tapping a
 * plan opens the pay confirmation, which submits the order and leads on to the payment. The
 * balance is loaded with the plans, because the confirmation deducts it from the price.
 */
public abstract class ShopPlansFragment extends BaseFragment implements OnRefreshListener,
        ThrottleOnItemClickListener, Consumer<Pair<PlansBean, BalanceBean>>, Action {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<PlansBean.PlanGoodsBean, BaseViewHolder> adapter;
    /**
     * Null until the first load succeeds; plans cannot be tapped before then, as the list is empty.
     */
    public BalanceBean balance;
    public Disposable request;

    /**
     * The shop whose plans this page lists, sent as the "shop" parameter.
     */
    public abstract String getShop();

    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_shop_plans;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        recyclerView = view.findViewById(R.id.rv_content);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);

        adapter = new BaseQuickAdapter<PlansBean.PlanGoodsBean, BaseViewHolder>(R.layout.app_item_shop_plan) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, PlansBean.PlanGoodsBean plan) {
                String money = getString(R.string.app_common_money);
                holder.setText(R.id.tv_name, plan.getName());
                holder.setText(R.id.tv_price, money + StringUtil.formatDecimal(2, plan.getPrice()));
                TextView originPrice = holder.getView(R.id.tv_origin_price);
                // The original price shows struck through, and only when the plan has one.
                if (plan.getOriginal_price() == null) {
                    originPrice.setVisibility(View.GONE);
                } else {
                    originPrice.setVisibility(View.VISIBLE);
                    originPrice.setText(money + StringUtil.formatDecimal(2, plan.getOriginal_price()));
                    originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.autoRefresh();
    }

    /**
     * Loads the plans and the balance together; a request still running is released first.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        if (request != null) {
            request.dispose();
            request = null;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("shop", getShop());
        HttpBuilder plansBuilder = new HttpBuilder("/api/trans/shop/plans");
        plansBuilder.params = params;
        Single<PlansBean> plans = plansBuilder.request(PlansBean.class);
        Single<BalanceBean> balanceRequest = new HttpBuilder("/api/user/account/balance").request(BalanceBean.class);
        SingleSubscribeProxy<Pair<PlansBean, BalanceBean>> proxy = Single.zip(plans, balanceRequest, Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY)));
        IToast toast = CentralHub.getService(IToast.class);
        request = proxy.subscribe(this, new ToastErrorConsumer(toast, 13));
    }

    @Override
    public void accept(Pair<PlansBean, BalanceBean> result) {
        balance = result.second;
        adapter.setList(result.first.getPlans());
    }

    @Override
    public void run() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Opens the pay confirmation. Its confirm button acts only through pendingPayment, which
     * carries the pay manager, the plan and this screen's activity.
     */
    @Override
    public void onThrottleItemClick(int position) {
        if (balance == null) {
            return;
        }
        PlansBean.PlanGoodsBean plan = adapter.getData().get(position);
        PayConfirmDialog dialog = new PayConfirmDialog(requireActivity(), plan, true, balance);
        dialog.pendingPayment = new PayFlowCallback(PayManager.getInstance(), plan, requireActivity(), 1);
        dialog.show();
    }
}
