/*
 * Shows the server labels held by ClashServerManager, each with an icon and name, and marks the
 * one whose id equals the label passed in. setupWindow builds the adapter and the list.
 * refreshLabels fills it in onStart, and again on each onServersUpdated call while the dialog is a
 * registered ClashServerManager listener between onStart and onStop. After each fill the list
 * height is resized once to fit up to seven rows, capped at three quarters of the window. Row
 * clicks go to a DialogClickHandler built with this dialog and the value 3.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.ui.serverlist.LoadResultConsumer;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.stridedrift.silver.R;

import java.util.ArrayList;
import java.util.List;

public class ServerListLabelDialog extends KeepStatusBarDialog implements ClashServerManager.Listener {

    public static final int DEFAULT_VALUE = 0;

    public final String selectedLabel;
    public LoadResultConsumer serverListCallback;

    public RecyclerView recyclerView;
    public BaseQuickAdapter adapter;

    public ServerListLabelDialog(ServerListActivity activity, String selectedLabel) {
        super(activity);
        this.selectedLabel = selectedLabel;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_server_list_label;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        setLightNavigationBar(true);

        recyclerView = findViewById(R.id.rv_content);

        adapter = new BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.app_item_server_list_label) {
            @Override
            protected void convert(BaseViewHolder holder, LabelBean item) {
                // Clears the icon and any ImageUtil work on this view first, because holders are
                // reused and a recycled row would otherwise keep the previous label's image.
                holder.setImageDrawable(R.id.iv_icon, null);

                ImageUtil.getInstance().clear(getContext(), holder.getView(R.id.iv_icon));

                String iconUrl = item.label.iconUrl;
                boolean selected = item.selected;

                // The label with id "none" always uses the built-in drawable inset by 7dp. For
                // other labels a bundled iconRes wins over iconUrl, and with neither the icon
                // stays empty. Padding is set in both branches because a recycled view may carry
                // the other branch's padding.
                if (item.label.id.equals("none")) {
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_server_label_none);
                    holder.getView(R.id.iv_icon).setPadding(SizeUtils.dp2px(7f), SizeUtils.dp2px(7f), SizeUtils.dp2px(7f), SizeUtils.dp2px(7f));
                } else {
                    holder.getView(R.id.iv_icon).setPadding(0, 0, 0, 0);
                    if (item.label.iconRes != null) {
                        holder.setImageResource(R.id.iv_icon, item.label.iconRes);
                    } else if (!TextUtils.isEmpty(iconUrl)) {
                        ImageUtil.getInstance().load(getContext(), iconUrl, holder.getView(R.id.iv_icon), 0);
                    }
                }

                holder.setText(R.id.tv_name, item.label.name);

                holder.getView(R.id.iv_select).setSelected(selected);
                if (selected) {
                    holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4f), SizeUtils.dp2px(4f), SizeUtils.dp2px(4f), SizeUtils.dp2px(4f));
                }
            }

            @Override
            protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
                // Runs once per created holder, so the 6f corner rounding is applied once rather
                // than on every bind.
                ViewUtils.setRoundCorner(viewHolder.getView(R.id.iv_icon), 6.0f);
            }
        };
        adapter.setOnItemClickListener(new DialogClickHandler(this, 3));

        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshLabels();

        ClashServerManager.getInstance().listeners.add(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ClashServerManager.getInstance().listeners.remove(this);
    }

    @Override
    public final void onServersUpdated() {
        refreshLabels();
    }

    /**
     * A failed load leaves the current list as it is.
     */
    @Override
    public final void onServersFailed() {

    }

    public final void refreshLabels() {
        ClashServerManager.AppServersBean appServers = ClashServerManager.getInstance().getAppServers();
        // A null server set or no labels yields an empty list. Selection compares each label id
        // with selectedLabel, so a null selectedLabel selects nothing.
        List<LabelBean> labels = new ArrayList<>(appServers == null ? 0 : appServers.labels.size());
        if (appServers != null && !appServers.labels.isEmpty()) {
            for (ClashServerManager.AppServersBean.LabelBean label : appServers.labels) {
                labels.add(new LabelBean(label, label.id.equals(selectedLabel)));
            }
        }
        adapter.setList(labels);

        // Sizes the list after the next layout pass, when the window's decor view has a height.
        // The height is 68dp per row for at most 7 rows, plus 8dp twice, plus 10dp between counted
        // rows, capped at three quarters of the decor height. With 3 labels that is 3×68 + 16 + 20
        // = 240dp. With 12 labels only 7 count, giving 476 + 16 + 60 = 552dp before the cap. With
        // no labels the sum is 16 − 10 = 6dp. The listener removes itself after one run, and each
        // refreshLabels call adds a new one.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int itemHeight = SizeUtils.dp2px(68f);
                int offset = itemHeight * Math.min(adapter.getItemCount(), 7);
                int margin1 = SizeUtils.dp2px(8f);
                int margin2 = SizeUtils.dp2px(10f);
                offset += margin1 * 2 + margin2 * (Math.min(adapter.getItemCount(), 7) - 1);
                int maxOffset = getWindow().getDecorView().getHeight() * 3 / 4;
                if (offset < maxOffset) {
                    maxOffset = offset;
                }
                recyclerView.getLayoutParams().height = maxOffset;
                recyclerView.requestLayout();

                ViewTreeObserver observer = recyclerView.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public static class LabelBean {
        public final ClashServerManager.AppServersBean.LabelBean label;
        public final boolean selected;

        public LabelBean(ClashServerManager.AppServersBean.LabelBean label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }

    public interface Listener {

    }
}
