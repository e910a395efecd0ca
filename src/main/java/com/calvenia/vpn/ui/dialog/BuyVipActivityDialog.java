/*
 * Shows a non-cancelable promotion dialog that lists buy-and-reward rules and reports close and
 * confirm taps to an outside listener. The caller passes in the rule items and sets listener.
 * setupWindow binds the views, builds a styled text line for each rule through an inline adapter,
 * and loads the items. Clicks go through the throttle interface into onThrottleClick, which only
 * calls the listener. The dialog never dismisses itself, so the listener must close it.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.stridedrift.silver.R;

import java.util.List;

public class BuyVipActivityDialog extends BaseDialog implements ThrottleClickListener {

    public interface Listener {
        void onCloseClick(BuyVipActivityDialog dialog);
        void onConfirmClick(BuyVipActivityDialog dialog);
    }

    public ImageView closeIcon;
    public RecyclerView contentList;
    public Button confirmButton;

    /**
     * Raw list handed to the adapter as it is, so every element must be a
     * BuyVipActivityBean.ContentBean or binding a row will fail on the cast.
     */
    public final List items;
    public BaseQuickAdapter adapter;

    /**
     * Left null unless the caller sets it; with no listener, the close and confirm taps do nothing
     * and the dialog stays open.
     */
    @Nullable
    public Listener listener;

    public BuyVipActivityDialog(Activity activity, List items) {
        super(activity);
        this.items = items;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_buy_vip_activity;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        closeIcon = findViewById(R.id.iv_close);
        contentList = findViewById(R.id.rv_content);
        confirmButton = findViewById(R.id.btn_confirm);

        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Each row becomes one span text: the formatted buy text, and then the reward text only
        // when there is some. The style fields set after each append carry that part's color, size
        // and weight.
        adapter = new BaseQuickAdapter<BuyVipActivityBean.ContentBean, BaseViewHolder>(R.layout.app_item_but_vip_activity) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, BuyVipActivityBean.ContentBean item) {
                SpanUtils spanUtil = SpanUtils.with(helper.getView(R.id.tv_rule));
                spanUtil.append(I18nUtil.format(activity.getString(R.string.app_buy_vip_activity_dialog_rule_buy), item.buyText));
                spanUtil.foregroundColor = Color.parseColor("#232324");
                spanUtil.fontSize = SizeUtils.dp2px(15f);
                spanUtil.isBold = true;

                // An empty or null rewardText leaves the row with only the bold 15dp buy line, and
                // no prefix or suffix is shown.
                if (!TextUtils.isEmpty(item.rewardText)) {
                    spanUtil.append(activity.getString(R.string.app_buy_vip_activity_dialog_rule_reward_prefix) + item.rewardText + activity.getString(R.string.app_invite_rule_reward_suffix));
                    spanUtil.foregroundColor = ContextCompat.getColor(getContext(), R.color.uikit_color_light_primary);
                    spanUtil.fontSize = SizeUtils.dp2px(13f);
                }
                spanUtil.create();
            }
        };
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Adds a 10dp bottom offset under every row, including the last one, so the list ends with
        // the same gap.
        contentList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, 0, SizeUtils.dp2px(10f));
            }
        });
        // Loaded after the adapter and layout manager are attached, so the rows are bound as soon
        // as the list is laid out.
        adapter.setList(items);
        // Taps outside the dialog do not close it; the only ways out are the close icon and
        // confirm, and both depend on the listener.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            if (listener != null) {
                listener.onCloseClick(this);
            }
        } else if (id == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirmClick(this);
            }
        }
    }
}
