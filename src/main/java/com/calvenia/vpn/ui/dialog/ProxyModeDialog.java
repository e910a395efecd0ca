/*
 * Shows a two-row list of proxy modes, rule and global, and marks as selected the row whose key
 * equals the mode passed to the constructor. setupWindow builds the adapter, the row spacing and
 * the data. The list is filled once there and never refreshed. Row clicks go to a
 * DialogClickHandler built with this dialog and the value 1, so that handler decides what a click
 * does.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.ui.main.HomeCallbacks;
import com.stridedrift.silver.R;

import java.util.ArrayList;
import java.util.List;

public class ProxyModeDialog extends KeepStatusBarDialog {
    /**
     * Only the exact strings "rule" and "global" select a row, so a null or any other value leaves
     * both rows unselected.
     */
    public final String mode;
    public HomeCallbacks mainNavigator;

    public RecyclerView recyclerView;
    public BaseQuickAdapter adapter;

    public ProxyModeDialog(FragmentActivity activity, String mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_proxy_mode;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        setLightNavigationBar(true);

        recyclerView = findViewById(R.id.rv_content);

        // Binds the title and intro text, then sets the select icon. A selected row shows the icon
        // with no padding and an unselected row pads it by 4dp on each side, so the unselected
        // icon draws inside a smaller area. Padding is set in both branches because a recycled row
        // may still carry the other state's padding.
        adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_proxy_mode) {
            @Override
            protected void convert(BaseViewHolder holder, ItemBean item) {
                holder.setText(R.id.tv_title, item.title);
                holder.setText(R.id.tv_intro, item.intro);

                holder.getView(R.id.iv_select).setSelected(item.selected);
                if (item.selected) {
                    holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4f), SizeUtils.dp2px(4f), SizeUtils.dp2px(4f), SizeUtils.dp2px(4f));
                }
            }
        };

        adapter.setOnItemClickListener(new DialogClickHandler(this, 1));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Gives the first row an 8dp top and the last row an 8dp bottom, and every other edge half
        // of 10dp, so neighbouring rows sit 10dp apart. With the two rows here, row 0 gets top 8dp
        // and bottom 5dp, and row 1 gets top 5dp and bottom 8dp. The half is an integer division
        // of the pixel value, so an odd pixel count loses one pixel.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int margin1 = SizeUtils.dp2px(8f);
            int margin2 = SizeUtils.dp2px(10f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int totalCount = state.getItemCount();
                int position = parent.getChildAdapterPosition(view);
                outRect.top = position == 0 ? margin1 : margin2 / 2;
                outRect.bottom = position == totalCount - 1 ? margin1 : margin2 / 2;
            }
        });

        recyclerView.setAdapter(adapter);

        // Keys are fixed strings, while titles and intros come from string resources. Displayed
        // text can therefore change with locale while the keys compared against mode stay the
        // same.
        List<ItemBean> datas = new ArrayList<>(2);
        datas.add(new ItemBean(
                "rule",
                getContext().getString(R.string.app_home_mode_rule),
                getContext().getString(R.string.app_proxy_mode_dialog_rule_intro),
                "rule".equals(mode))
        );
        datas.add(new ItemBean(
                "global",
                getContext().getString(R.string.app_home_mode_global),
                getContext().getString(R.string.app_proxy_mode_dialog_global_intro),
                "global".equals(mode))
        );

        adapter.setList(datas);
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    public static class ItemBean {
        public final String key;
        public final String title;
        public final String intro;
        public final boolean selected;

        public ItemBean(String key, String title, String intro, boolean selected) {
            this.key = key;
            this.title = title;
            this.intro = intro;
            this.selected = selected;
        }
    }

    public interface Listener {

    }
}
