/*
 * Lists the user's withdrawal orders in a pull-to-refresh list, showing each order's amount, trade
 * number, time and state. initViews connects refresh to a WithdrawOrderListener and builds the
 * adapter. It registers the trade-number views as child click targets, handled by a second
 * WithdrawOrderListener, then calls autoRefresh so the first load starts at once. Only a refresh
 * listener is set, with no load-more listener.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stridedrift.silver.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WithdrawOrderActivity extends BaseActivity {

    public static final int DEFAULT_ORDER_STATE = 0;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter orderAdapter;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_withdraw_order;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        refreshLayout.setOnRefreshListener(new WithdrawOrderListener(this));

        orderAdapter = new BaseQuickAdapter<WithdrawOrdersBean.OrderBean, BaseViewHolder>(R.layout.app_item_withdraw_order) {

            @Override
            public final void convert(BaseViewHolder holder, WithdrawOrdersBean.OrderBean item) {
                // Shows the money label followed by the amount at two decimals, so 12.5 appears as
                // 12.50 after the label.
                holder.setText(R.id.tv_amount, WithdrawOrderActivity.this.getString(R.string.app_common_money)
                        + I18nUtil.format("%.2f", item.getAmount()));
                holder.setText(R.id.tv_trade_no_value, item.getTrade_no());
                // getTime is read as epoch milliseconds and shown to the second in the app
                // context's locale.
                holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(item.getTime())));

                // States 0, 1 and 2 each set the icon, text colour and label for withdrawing,
                // success and canceled. Any other value only logs an error and leaves those views
                // as they were.
                int state = item.getState();
                switch (state) {
                    case 0:
                        holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_withdrawing);
                        holder.setTextColor(R.id.tv_state, 0xFF00B08F);
                        holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_withdrawing);
                        break;
                    case 1:
                        holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_success);
                        holder.setTextColor(R.id.tv_state, 0xFF939699);
                        holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_success);
                        break;
                    case 2:
                        holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_canceled);
                        holder.setTextColor(R.id.tv_state, 0xFFFF3C3C);
                        holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_canceled);
                        break;
                    default:
                        // Only logging here means an unknown state does not stop the row, and its
                        // amount, trade number and time are still set.
                        CommonUtil.logError("Wrong state: " + item.getState());
                        break;
                }

            }
        };
        // child views that react to clicks (copy the trade number)
        orderAdapter.addChildClickViewIds(R.id.tv_trade_no_value);
        orderAdapter.addChildClickViewIds(R.id.ll_trade_no_copy);
        // One listener receives clicks from both registered views, and it is a separate instance
        // from the refresh listener.
        orderAdapter.setOnItemChildClickListener(new WithdrawOrderListener(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This decoration only calls the default offsets, so rows get no extra spacing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        recyclerView.setAdapter(orderAdapter);
        // autoRefresh fires the refresh listener at once, so the list loads without the user
        // pulling.
        refreshLayout.autoRefresh();
    }
}
