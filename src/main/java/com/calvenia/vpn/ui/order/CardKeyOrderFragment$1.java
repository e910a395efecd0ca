package com.calvenia.vpn.ui.order;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.stridedrift.silver.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binds one exchange log row: plan name, creation time and status.
 */
class CardKeyOrderFragment$1 extends BaseQuickAdapter<ExchangeLogsBean.LogBean, BaseViewHolder> {

    public CardKeyOrderFragment$1(int layoutResId, int flags) {
        super(layoutResId);
    }

    @Override
    public final void convert(BaseViewHolder holder, ExchangeLogsBean.LogBean bean) {
        holder.setText(R.id.tv_name, bean.getPlan().getName());
        // Date reads the value as milliseconds since the epoch; the text uses the device's default
        // time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage())
                .format(new Date(bean.getCreate_time()));
        holder.setText(R.id.tv_time, time);
        String status = bean.getStatus();
        // Only "carried" gets its own label; any other status, null included, shows as exchanged.
        if ("carried".equals(status)) {
            holder.setText(R.id.tv_status, R.string.app_order_status_carried);
        } else {
            holder.setText(R.id.tv_status, R.string.app_order_card_key_status_exchanged);
        }
    }
}
