/*
 * Shows the invite activity rules: a description line with the user's invite code highlighted, and
 * a list of named rule entries. The InfoBean and InviteActivityBean passed in supply the code and
 * the list contents. setupWindow builds both, and the confirm button only dismisses the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.ErrorCallback;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.stridedrift.silver.R;

public class InviteActivityRuleDialog extends BaseDialog implements ThrottleClickListener {

    public interface Listener {

    }

    @Nullable
    public ErrorCallback listener;

    public final InfoBean info;
    public final InviteActivityBean activityBean;

    public TextView descView;
    public RecyclerView contentList;
    public Button confirmButton;

    /**
     * Binds each ContentBean to two text views, tv_name and tv_desc, in
     * app_item_invite_activity_rule.
     */
    public BaseQuickAdapter<InviteActivityBean.ContentBean, BaseViewHolder> adapter;

    public InviteActivityRuleDialog(Activity activity, InfoBean info, InviteActivityBean activityBean) {
        super(activity);
        this.info = info;
        this.activityBean = activityBean;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_invite_activity_rule;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        descView = findViewById(R.id.tv_desc);
        contentList = findViewById(R.id.rv_content);
        confirmButton = findViewById(R.id.btn_confirm);

        // Puts the invite code between the prefix and suffix strings, and the important color set
        // after it marks the code.
        SpanUtils spanUtil = SpanUtils.with(descView);
        spanUtil.append(getContext().getString(R.string.app_invite_activity_desc_prefix));
        spanUtil.append(info.getInvite_code());
        spanUtil.foregroundColor = ContextCompat.getColor(getContext(), R.color.uikit_color_important);
        spanUtil.append(getContext().getString(R.string.app_invite_activity_desc_suffix));
        spanUtil.create();

        adapter = new BaseQuickAdapter<InviteActivityBean.ContentBean, BaseViewHolder>(R.layout.app_item_invite_activity_rule) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, InviteActivityBean.ContentBean item) {
                helper.setText(R.id.tv_name, item.name);
                helper.setText(R.id.tv_desc, item.desc);
            }
        };
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        confirmButton.setOnClickListener(this);

        // The rule list comes straight from activityBean.contents.
        adapter.setList(activityBean.contents);
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            dismiss();
        }
    }
}
