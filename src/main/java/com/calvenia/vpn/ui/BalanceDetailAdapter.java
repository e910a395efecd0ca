/*
 * Binds one account log entry per row: description, creation time, and an amount with a sign and a
 * colour.
 */
package com.calvenia.vpn.ui;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.stridedrift.silver.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class BalanceDetailAdapter extends BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> {
    @Override
    public final void convert(BaseViewHolder holder, LogsBean.LogBean item) {
        holder.setText(R.id.tv_desc, item.getDesc());
        // create_time is passed to Date as milliseconds since the epoch and formatted in the app's
        // language. A new formatter is built on each bind.
        holder.setText(R.id.tv_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage())
                        .format(new Date(item.getCreate_time())));
        // Zero counts as a credit: 0 shows as "+0.00" in the primary colour, while -3.5 shows as
        // "-3.50" in a fixed opaque colour. The minus sign comes from the number itself.
        if (item.getAmount() >= 0) {
            holder.setTextColorRes(R.id.tv_amount, R.color.uikit_color_light_primary);
            holder.setText(R.id.tv_amount, I18nUtil.format("+%.2f", item.getAmount()));
        } else {
            holder.setTextColor(R.id.tv_amount, 0xFFFF3415);
            holder.setText(R.id.tv_amount, I18nUtil.format("%.2f", item.getAmount()));
        }
    }

    public BalanceDetailAdapter(int layoutResId, int flags) {
        super(layoutResId);
    }
}
