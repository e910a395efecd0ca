/*
 * Shows the details of one existing order in a dialog. The constructor stores the order.
 * setupWindow binds every view from the layout and fills it from that order once. After that,
 * onThrottleClick handles the only interactions: copying the trade number and closing. The status
 * label and its color come from the invoice status, and for paid invoices the order's own status
 * refines the label. The coupon and balance deduction rows appear only when their amounts are
 * positive. setupWindow must run before any click, since it assigns both the view fields and their
 * listeners.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.stridedrift.silver.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clicks arrive through onThrottleClick from ThrottleClickListener rather than a plain onClick.
 */
public class OrderDialog extends BaseDialog implements ThrottleClickListener {

    /**
     * The single order rendered by this dialog; setupWindow reads it and nothing here changes it.
     */
    public final OrdersBean.OrderBean orderBean;

    /**
     * These view fields stay null until setupWindow looks them up, so no method may touch them
     * earlier.
     */
    public TextView nameText;
    public TextView statusText;
    public TextView originPriceText;
    public ConstraintLayout couponPayLayout;
    public TextView couponPayPriceText;
    public ConstraintLayout balancePayLayout;
    public TextView balancePayPriceText;
    public TextView payPriceText;
    public LinearLayout tradeNoCopyLayout;
    public TextView tradeNoText;
    public TextView createTimeText;
    public TextView payTimeText;
    public Button confirmButton;

    public OrderDialog(FragmentActivity host, OrdersBean.OrderBean orderBean) {
        super(host);
        this.orderBean = orderBean;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_order;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        nameText = findViewById(R.id.tv_name);
        statusText = findViewById(R.id.tv_status);
        originPriceText = findViewById(R.id.tv_origin_price_value);
        couponPayLayout = findViewById(R.id.cl_coupon_pay_price);
        couponPayPriceText = findViewById(R.id.tv_coupon_pay_price_value);
        balancePayLayout = findViewById(R.id.cl_balance_pay_price);
        balancePayPriceText = findViewById(R.id.tv_balance_pay_price_value);
        payPriceText = findViewById(R.id.tv_pay_price_value);
        tradeNoCopyLayout = findViewById(R.id.ll_trade_no_copy);
        tradeNoText = findViewById(R.id.tv_trade_no_value);
        createTimeText = findViewById(R.id.tv_create_time_value);
        payTimeText = findViewById(R.id.tv_pay_time_value);
        confirmButton = findViewById(R.id.btn_confirm);

        // The plan's name is the dialog title, so getPlan() must return a plan here and again for
        // the original price below.
        nameText.setText(orderBean.getPlan().getName());
        // A String switch throws NullPointerException on a null value, so the invoice status must
        // be present.
        switch (orderBean.getInvoice_status()) {
            case "unpaid":
                statusText.setText(R.string.app_order_status_unpaid);
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_unpaid));
                break;
            case "paid_admin":
            case "paid_balance":
            case "paid_gateway":
                // Comparing from the literal side means a null order status shows the plain paid
                // label rather than failing; "carried" and plain paid share the paid color.
                if ("carried".equals(orderBean.getStatus()))
                    statusText.setText(R.string.app_order_status_carried);
                else
                    statusText.setText(R.string.app_order_status_paid);
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_paid));
                break;
            case "cancelled":
                statusText.setText(R.string.app_order_status_canceled);
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_canceled));
                break;
            // An unrecognised status is only logged, leaving the status text and color as the
            // layout defines them.
            default:
                CommonUtil.logError("Wrong order invoice status: " + orderBean.getInvoice_status());
                break;
        }
        // The original price is the plan's list price, formatted with StringUtil.formatDecimal at
        // 2 and prefixed with the currency-symbol string.
        originPriceText.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, orderBean.getPlan().getPrice()));
        // The coupon row is shown only for a positive coupon amount; zero or a negative value
        // hides it with GONE so it takes no space.
        if (orderBean.getCoupon_pay_price() > 0) {
            couponPayLayout.setVisibility(View.VISIBLE);
            // '-' is a char, but adding it to a String concatenates, giving minus sign, symbol,
            // then amount.
            couponPayPriceText.setText('-' + getContext().getString(R.string.app_common_money)
                    + StringUtil.formatDecimal(2, orderBean.getCoupon_pay_price()));
        } else
            couponPayLayout.setVisibility(View.GONE);

        if (orderBean.getBalance_pay_price() > 0) {
            balancePayLayout.setVisibility(View.VISIBLE);
            balancePayPriceText.setText('-' + getContext().getString(R.string.app_common_money)
                    + StringUtil.formatDecimal(2, orderBean.getBalance_pay_price()));
        } else
            balancePayLayout.setVisibility(View.GONE);

        // The amount paid is read from the order's own price field, not recomputed from the list
        // price minus the deductions shown above.
        payPriceText.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, orderBean.getPrice()));
        tradeNoText.setText(orderBean.getTrade_no());
        // One formatter in the app's current language serves both timestamps; Date(long) reads
        // each value as milliseconds since the epoch.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage());
        createTimeText.setText(dateFormat.format(new Date(orderBean.getCreate_time())));
        // With no pay time, the pay-time text is left as the layout sets it.
        if (orderBean.getInvoice_pay_time() != null) {
            payTimeText.setText(dateFormat.format(new Date(orderBean.getInvoice_pay_time())));
        }

        // Both the row and the text itself copy, so a tap on either one works.
        tradeNoCopyLayout.setOnClickListener(this);
        tradeNoText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_trade_no_copy || id == R.id.tv_trade_no_value) {
            // Copies whatever the text view shows, which setupWindow set to the order's trade
            // number.
            ClipboardUtils.copyText(tradeNoText.getText());
            CentralHub.getService(IToast.class).show(R.string.app_common_copied);
        } else if (id == R.id.btn_confirm) {
            // The confirm button only closes the dialog; nothing is sent.
            dismiss();
        }
    }

}
