package com.calvenia.vpn.ui.order;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.util.ViewUtils;
import com.stridedrift.silver.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binds one order row; the row height and the cancel button depend on the invoice status.
 */
class NormalOrderFragment$1 extends BaseQuickAdapter<OrdersBean.OrderBean, BaseViewHolder> {
    public final NormalOrderFragment fragment;

    public NormalOrderFragment$1(NormalOrderFragment fragment) {
        super(R.layout.app_item_order);
        this.fragment = fragment;
    }

    @Override
    public final void convert(BaseViewHolder holder, OrdersBean.OrderBean bean) {
        holder.setText(R.id.tv_name, bean.getPlan().getName());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage())
                .format(new Date(bean.getCreate_time()));
        holder.setText(R.id.tv_time, time);
        // The price is prefixed with the app_common_money string.
        String price = fragment.getString(R.string.app_common_money) + StringUtil.formatDecimal(2, bean.getPrice());
        holder.setText(R.id.tv_price, price);

        String status = bean.getInvoice_status();
        // A switch on a null String throws NullPointerException, so every order must carry an
        // invoice status.
        switch (status) {
            case "unpaid" -> {
                holder.setText(R.id.tv_status, R.string.app_order_status_unpaid);
                holder.setTextColorRes(R.id.tv_status, R.color.app_order_status_unpaid);
                // Unpaid rows are 130 tall to make room for the cancel button; the other states
                // use 96 and hide it.
                ViewUtils.setHeight(holder.getView(R.id.cl_root), 130F);

                String shop = bean.getShop();
                // in-app store purchases cannot be cancelled here
                boolean inappGoods = "google_time".equals(shop) || "google_traffic".equals(shop)
                        || "google_time_svip".equals(shop) || "google_traffic_svip".equals(shop)
                        || "apple_time".equals(shop) || "apple_traffic".equals(shop)
                        || "apple_time_svip".equals(shop) || "apple_traffic_svip".equals(shop);
                // Any shop value outside these eight, null included, leaves the button shown.
                holder.setGone(R.id.btn_cancel, inappGoods);
            }
            case "cancelled" -> {
                holder.setText(R.id.tv_status, R.string.app_order_status_canceled);
                holder.setTextColorRes(R.id.tv_status, R.color.app_order_status_canceled);
                ViewUtils.setHeight(holder.getView(R.id.cl_root), 96F);
                holder.setGone(R.id.btn_cancel, true);
            }
            // Paid rows share one colour; only the label tells carried orders from merely paid
            // ones.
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
