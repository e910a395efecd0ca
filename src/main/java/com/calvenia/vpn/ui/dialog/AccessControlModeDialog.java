/*
 * Offers the three access control modes as a single-choice list and marks the mode passed in as
 * selected. setupWindow builds a BaseQuickAdapter whose rows show each ItemBean's title and a
 * select indicator. It attaches the adapter to the RecyclerView with a vertical linear layout and
 * a spacing decoration, and only then fills it with one bean per mode in a fixed order: accept
 * all, accept selected, deny selected. Row taps go to a DialogClickHandler built with this dialog,
 * and the selection flags never change after construction because ItemBean fields are final.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.SettingResultHandler;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.stridedrift.silver.R;

import java.util.ArrayList;
import java.util.List;

public class AccessControlModeDialog extends KeepStatusBarDialog {

    public interface Listener {

    }

    public BaseQuickAdapter<ItemBean, BaseViewHolder> adapter;

    public final AccessControlMode mode;

    public SettingResultHandler listener;

    public AccessControlModeDialog(SettingActivity host, AccessControlMode mode) {
        super(host);
        this.mode = mode;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_access_control_mode;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        setLightNavigationBar(true);

        final RecyclerView contentView = findViewById(R.id.rv_content);

        adapter = new BaseQuickAdapter<>(R.layout.app_item_access_control_mode) {
            @Override
            protected final void convert(BaseViewHolder helper, ItemBean item) {
                helper.setText(R.id.tv_title, item.title);
                // A selected indicator has no padding, while an unselected one gets 4dp on every
                // side, so its content draws inside a smaller area of the same view.
                helper.getView(R.id.iv_select).setSelected(item.selected);
                if (item.selected) {
                    helper.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    helper.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4f), SizeUtils.dp2px(4f), SizeUtils.dp2px(4f), SizeUtils.dp2px(4f));
                }
            }
        };
        adapter.setOnItemClickListener(new DialogClickHandler(this, 0));
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Sets only the bottom offset. Position 0 gets none and each later row gets 1dp,
                // so with three rows, positions 1 and 2 each gain 1dp below them. A view with no
                // adapter position reports -1 and also gets 0.
                outRect.set(0, 0, 0, parent.getAdapter() != null && parent.getChildAdapterPosition(view) > 0 ? SizeUtils.dp2px(1f) : 0);
            }
        });
        contentView.setAdapter(adapter);

        // The capacity of 3 matches the three beans added below; exactly one of them is selected
        // when mode equals one of these three values, and none is selected when mode is null.
        final List<ItemBean> items = new ArrayList<>(3);
        items.add(new ItemBean(AccessControlMode.AcceptAll, getContext().getString(R.string.app_setting_access_control_mode_allow_all_apps), mode == AccessControlMode.AcceptAll));
        items.add(new ItemBean(AccessControlMode.AcceptSelected, getContext().getString(R.string.app_setting_access_control_mode_allow_selected_apps), mode == AccessControlMode.AcceptSelected));
        items.add(new ItemBean(AccessControlMode.DenySelected, getContext().getString(R.string.app_setting_access_control_mode_deny_selected_apps), mode == AccessControlMode.DenySelected));
        adapter.setList(items);
    }

    public static class ItemBean {
        public final AccessControlMode mode;
        public final String title;
        public final boolean selected;

        public ItemBean(AccessControlMode mode, String title, boolean selected) {
            this.mode = mode;
            this.title = title;
            this.selected = selected;
        }
    }

}
