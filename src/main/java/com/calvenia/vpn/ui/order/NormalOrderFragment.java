/*
 * Shows the user's shop orders in a pull-to-refresh list and lets unpaid orders be cancelled. A
 * pull, or the autoRefresh at view creation, reaches loadOrders through NormalOrderCallbacks. The
 * response fills the shared adapter, and failures show a toast. Tapping a row's cancel button
 * opens a confirmation dialog, whose CancelOrderListener posts the cancel request for that row.
 * Both requests are observed on the main thread, end with a LoadingFinishedAction and are disposed
 * when the view lifecycle reaches ON_DESTROY.
 */
package com.calvenia.vpn.ui.order;

import callbacks.ToastErrorConsumer;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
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
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class NormalOrderFragment extends BaseFragment {
    /**
     * Shared with NormalOrderCallbacks and CancelOrderListener, which read rows from it by
     * position and replace its list.
     */
    public BaseQuickAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public boolean loaded;
    /**
     * Holds the orders request in flight, so loadOrders can dispose it before starting another.
     */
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
        // Each NormalOrderCallbacks holds only this fragment, so the separate instances made here
        // for refresh, row clicks and child clicks all act on the same state.
        refreshLayout.setOnRefreshListener(new NormalOrderCallbacks(this));
        adapter = new OrderAdapter(this);
        // the cancel button reports child clicks
        adapter.addChildClickViewIds(R.id.btn_cancel);
        adapter.setOnItemClickListener(new NormalOrderCallbacks(this));
        adapter.setOnItemChildClickListener(new NormalOrderCallbacks(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new OrderItemDecoration(this));
        refreshLayout.autoRefresh();
    }

    public final void loadOrders() {
        // Disposing the previous request first keeps only one load in flight, so an older response
        // can never overwrite the list after a newer pull.
        if (request != null) {
            request.dispose();
            request = null;
        }
        ShopRepository.getInstance();
        // Results are delivered on the main thread because NormalOrderCallbacks.accept updates the
        // adapter.
        Single orders = new HttpBuilder("/api/trans/shop/orders").request(OrdersBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        // SingleDoFinally runs LoadingFinishedAction with 1 after success, error or disposal. The
        // finishing step therefore also runs when a newer load disposes this one.
        SingleDoFinally finished = new SingleDoFinally<>(orders, new LoadingFinishedAction(this, 1));
        SingleSubscribeProxy proxy = AutoDispose
                .autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY))
                .apply(finished);
        IToast toast = CentralHub.getService(IToast.class);
        // Success goes to NormalOrderCallbacks.accept and errors to a ToastErrorConsumer; the
        // Disposable is kept in request for the next call.
        request = proxy.subscribe(new NormalOrderCallbacks(this), new ToastErrorConsumer(toast, 13));
    }

    static class OrderAdapter extends BaseQuickAdapter<OrdersBean.OrderBean, BaseViewHolder> {
        public final NormalOrderFragment fragment;

        public OrderAdapter(NormalOrderFragment fragment) {
            super(R.layout.app_item_order);
            this.fragment = fragment;
        }

        @Override
        public final void convert(BaseViewHolder holder, OrdersBean.OrderBean bean) {
            holder.setText(R.id.tv_name, bean.getPlan().getName());
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage())
                    .format(new Date(bean.getCreate_time()));
            holder.setText(R.id.tv_time, time);
            String price = fragment.getString(R.string.app_common_money) + StringUtil.formatDecimal(2, bean.getPrice());
            holder.setText(R.id.tv_price, price);

            String status = bean.getInvoice_status();
            switch (status) {
                case "unpaid" -> {
                    holder.setText(R.id.tv_status, R.string.app_order_status_unpaid);
                    holder.setTextColorRes(R.id.tv_status, R.color.app_order_status_unpaid);
                    // Unpaid rows are set to a height of 130, against 96 for every other status.
                    // They are also the only rows whose cancel button can stay visible.
                    ViewUtils.setHeight(holder.getView(R.id.cl_root), 130F);

                    String shop = bean.getShop();
                    // in-app store purchases cannot be cancelled here
                    boolean inappGoods = "google_time".equals(shop) || "google_traffic".equals(shop)
                            || "google_time_svip".equals(shop) || "google_traffic_svip".equals(shop)
                            || "apple_time".equals(shop) || "apple_traffic".equals(shop)
                            || "apple_time_svip".equals(shop) || "apple_traffic_svip".equals(shop);
                    // setGone hides the button when its argument is true. The cancel button
                    // therefore shows only for unpaid orders from other shops: shop "apple_time"
                    // hides it, while any shop value not in the list, null included, keeps it
                    // visible.
                    holder.setGone(R.id.btn_cancel, inappGoods);
                }
                case "cancelled" -> {
                    holder.setText(R.id.tv_status, R.string.app_order_status_canceled);
                    holder.setTextColorRes(R.id.tv_status, R.color.app_order_status_canceled);
                    ViewUtils.setHeight(holder.getView(R.id.cl_root), 96F);
                    holder.setGone(R.id.btn_cancel, true);
                }
                // The three paid invoice statuses share one look. Within them, the order status
                // "carried" picks the carried label, and any other value picks the plain paid
                // label.
                case "paid_balance", "paid_admin", "paid_gateway" -> {
                    String orderStatus = bean.getStatus();
                    if ("carried".equals(orderStatus)) {
                        holder.setText(R.id.tv_status, R.string.app_order_status_carried);
                    } else {
                        holder.setText(R.id.tv_status, R.string.app_order_status_paid);
                    }
                    holder.setTextColorRes(R.id.tv_status, R.color.app_order_status_paid);
                    ViewUtils.setHeight(holder.getView(R.id.cl_root), 96F);
                    holder.setGone(R.id.btn_cancel, true);
                }
                // An unknown status is reported and shows no status, so a recycled holder keeps
                // nothing of the order it showed last.
                default -> {
                    CommonUtil.reportError("Wrong order invoice status: " + bean.getInvoice_status());
                    holder.setText(R.id.tv_status, "");
                    ViewUtils.setHeight(holder.getView(R.id.cl_root), 96F);
                    holder.setGone(R.id.btn_cancel, true);
                }
            }
        }
    }

    /**
     * Listener of the cancel confirmation. Confirm posts the cancel request for the order at the row
     * position; on success a toast shows, and once the request ends the list reloads.
     */
    static class CancelOrderListener implements CommonWhiteDialog.CommonWhiteDialogListener, Consumer {
        public final NormalOrderFragment fragment;
        /**
         * The row index captured when the cancel button was tapped; it is not a stable order id.
         */
        public final int position;

        public CancelOrderListener(NormalOrderFragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            // The dialog is dismissed before the range check, so confirming a stale row closes it
            // without sending any request.
            dialog.dismiss();
            // The list may have been refreshed while the dialog was open.
            if (position < 0 || position >= fragment.adapter.getData().size()) {
                return;
            }
            OrdersBean.OrderBean order = (OrdersBean.OrderBean) fragment.adapter.getData().get(position);
            HashMap<String, Object> params = new HashMap<>();
            // The server request carries only the order's trade_no.
            params.put("trade_no", order.getTrade_no());
            HttpBuilder builder = new HttpBuilder("/api/trans/shop/cancelOrder");
            builder.params = params;
            SingleSubscribeProxy proxy = builder.submit(Object.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new LoadingFinishedAction(fragment, 0))
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                            fragment.getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY)));
            IToast toast = CentralHub.getService(IToast.class);
            // This listener is also the success consumer, so accept shows the toast; the server's
            // result object itself is never read.
            proxy.subscribe(this, new ToastErrorConsumer(toast, 13));
        }

        @Override
        public void accept(Object result) {
            CentralHub.getService(IToast.class).show(R.string.app_cancel_order_success);
        }
    }

    /**
     * Spaces the order cards: 16dp at the sides, 12dp above the first card and 10dp between cards.
     */
    static class OrderItemDecoration extends RecyclerView.ItemDecoration {
        public final NormalOrderFragment fragment;

        public OrderItemDecoration(NormalOrderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // Same spacing as the card-key list. At density 3, the sides get 48px, the first card
            // 36px on top, later cards 30px on top, and the last card 36px below.
            float density = parent.getResources().getDisplayMetrics().density;
            int position = parent.getChildAdapterPosition(view);
            outRect.left = (int) (16 * density);
            outRect.right = (int) (16 * density);
            outRect.top = (int) ((position == 0 ? 12 : 10) * density);
            // The last card keeps a gap above the bottom edge.
            outRect.bottom = position == state.getItemCount() - 1 ? (int) (12 * density) : 0;
        }
    }
}
