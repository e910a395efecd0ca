/*
 * Shows the details of one card-key exchange record: plan name, price, status, trade number and
 * creation time. The LogBean passed in is only read, in setupWindow. Tapping the trade number or
 * its row copies the number and shows a toast. Confirm dismisses the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.stridedrift.silver.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderCardKeyDialog extends BaseDialog implements ThrottleClickListener {

    public final ExchangeLogsBean.LogBean log;

    public TextView nameView;
    public TextView originPriceView;
    public TextView statusView;
    public LinearLayout tradeNoCopyLayout;
    public TextView tradeNoView;
    public TextView createTimeView;
    public Button confirmButton;

    public OrderCardKeyDialog(FragmentActivity activity, ExchangeLogsBean.LogBean log) {
        super(activity);
        this.log = log;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_order_card_key;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        nameView = findViewById(R.id.tv_name);
        originPriceView = findViewById(R.id.tv_origin_price_value);
        statusView = findViewById(R.id.tv_status);
        tradeNoCopyLayout = findViewById(R.id.ll_trade_no_copy);
        tradeNoView = findViewById(R.id.tv_trade_no_value);
        createTimeView = findViewById(R.id.tv_create_time_value);
        confirmButton = findViewById(R.id.btn_confirm);

        nameView.setText(log.getPlan().getName());
        // Puts the currency string in front of the price, formatted to 2 decimals by
        // StringUtil.formatDecimal.
        originPriceView.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, log.getPlan().getPrice()));
        // Only the exact status "carried" gets the carried label. Any other value, null included,
        // shows the exchanged label.
        if ("carried".equals(log.getStatus())) {
            statusView.setText(R.string.app_order_status_carried);
        } else {
            statusView.setText(R.string.app_order_card_key_status_exchanged);
        }
        tradeNoView.setText(log.getTrade_no());
        // Formats in the app's chosen language rather than the device default; the pattern gives,
        // for example, 2-digit month and 24-hour time.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage());
        // new Date(long) reads the value as milliseconds since the epoch, so create_time must be
        // in milliseconds or the shown date will be far off.
        createTimeView.setText(dateFormat.format(new Date(log.getCreate_time())));

        tradeNoCopyLayout.setOnClickListener(this);
        tradeNoView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        // Both the copy row and the number text copy the same value, so either one works as the
        // tap target.
        if (id == R.id.ll_trade_no_copy || id == R.id.tv_trade_no_value) {
            // Copies the displayed text, which is whatever getTrade_no() returned in setupWindow.
            ClipboardUtils.copyText(tradeNoView.getText());
            CentralHub.getService(IToast.class).show(R.string.app_common_copied);
        } else if (id == R.id.btn_confirm) {
            dismiss();
        }
    }
}
