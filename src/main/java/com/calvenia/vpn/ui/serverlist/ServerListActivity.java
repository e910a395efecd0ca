/*
 * Shows the VPN server list screen: a label header, a four-column grid of filter chips and a
 * vertical list of URL-test groups and server nodes with their latency. The view model's LiveData
 * fields drive the screen, each observed by a ServerListObserver built with its own integer kind.
 * Clicks on the filter grid, the server rows and the label dialog's result go through
 * LoadResultConsumer instances that differ only by kind. Taps on the tip bar, label header and
 * test icon are handled in onThrottleClick. Two dialog listeners clear the view model flags that
 * keep the VIP and time dialogs open.
 */
package com.calvenia.vpn.ui.serverlist;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.ToastViewModelActivity;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.GridSpaceItemDecoration;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ServerListLabelDialog;
import com.calvenia.vpn.util.FlagUtil;
import com.stridedrift.silver.R;

import kotlin.Lazy;

/**
 * Plain view clicks arrive in onClick, which hands them to the ThrottleClickListener default; the
 * per-view handling lives in onThrottleClick.
 */
public class ServerListActivity extends ToastViewModelActivity<ServerListViewModel>
        implements ThrottleClickListener {

    //<editor-fold desc="LAYOUT">
    @Override
    public final int getBottomInsetViewId() {
        // These ids, like all the findViewById ids below, refer to views in the layout returned by
        // getLayoutId.
        return R.id.vw_navi;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_server_list;
    }
    //</editor-fold>

    public static final int NONE = 0;

    //<editor-fold desc="VIEWS">
    public ConstraintLayout tipLayout;
    public ProgressBar tipProgressBar;
    public ImageView tipImage;
    public TextView tipText;
    public ConstraintLayout labelLayout;
    public ImageView labelImage;
    public TextView labelText;
    public RecyclerView filterRecyclerView;
    /**
     * Raw-typed so it can hold the anonymous BaseQuickAdapter over ServerListViewModel.FilterBean
     * created in initViews.
     */
    public BaseQuickAdapter filterAdapter;
    public ServerAdapter serverAdapter;
    public RecyclerView contentRecyclerView;
    public ImageView testImage;
    //</editor-fold>

    //<editor-fold desc="OTHER">
    public CommonWhiteDialog vipDialog;
    /**
     * Neither dialog field is assigned in this class.
     */
    public CommonWhiteDialog timeDialog;
    //</editor-fold>

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        tipLayout = findViewById(R.id.cl_tip);
        tipProgressBar = findViewById(R.id.pb_tip);
        tipImage = findViewById(R.id.iv_tip);
        tipText = findViewById(R.id.tv_tip);
        labelLayout = findViewById(R.id.cl_label);
        labelImage = findViewById(R.id.iv_label);
        labelText = findViewById(R.id.tv_label);
        filterRecyclerView = findViewById(R.id.rv_filter);
        contentRecyclerView = findViewById(R.id.rv_content);
        testImage = findViewById(R.id.iv_test);

        ViewUtils.setRoundCorner(labelImage, 6f);

        // Checked state is pushed onto both the chip root and its text, so selector drawables and
        // text colours on each can follow FilterBean.checked.
        filterAdapter = new BaseQuickAdapter<ServerListViewModel.FilterBean, BaseViewHolder>(
                R.layout.app_item_server_list_filter) {
            @Override
            public final void convert(BaseViewHolder viewHolder, ServerListViewModel.FilterBean item) {
                viewHolder.setText(R.id.tv_name, item.name);
                viewHolder.getView(R.id.cl_root).setSelected(item.checked);
                viewHolder.getView(R.id.tv_name).setSelected(item.checked);
            }
        };
        // Chips count as the same item when their names match, and only a change in checked
        // triggers a rebind. Renaming a chip is therefore seen as removing one item and inserting
        // another.
        filterAdapter.setDiffCallback(new DiffUtil.ItemCallback<ServerListViewModel.FilterBean>() {
            @Override
            public boolean areItemsTheSame(ServerListViewModel.FilterBean oldItem,
                                           ServerListViewModel.FilterBean newItem) {
                return TextUtils.equals(oldItem.name, newItem.name);
            }

            @Override
            public boolean areContentsTheSame(ServerListViewModel.FilterBean oldItem,
                                              ServerListViewModel.FilterBean newItem) {
                return oldItem.checked == newItem.checked;
            }
        });
        // One LoadResultConsumer class serves every list callback here, told apart by kind: 2 for
        // filter chips, 0 for server rows and 1 for the label dialog result.
        filterAdapter.setOnItemClickListener(new LoadResultConsumer(this, 2));
        // With no item animator, diff-driven rebinds take effect at once instead of running
        // RecyclerView's default change animation.
        filterRecyclerView.setItemAnimator(null);
        filterRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Chips are spaced 12dp apart both horizontally and vertically, converted to pixels for
        // the current density.
        filterRecyclerView.addItemDecoration(new GridSpaceItemDecoration(SizeUtils.dp2px(12f), SizeUtils.dp2px(12f)));
        filterRecyclerView.setAdapter(filterAdapter);

        serverAdapter = new ServerAdapter();
        // Rows are matched by node name, and the content check compares only delay and selected. A
        // change to another node field alone, such as available or flagUrl, does not rebind the
        // row.
        serverAdapter.setDiffCallback(new DiffUtil.ItemCallback<ServerBean>() {
            @Override
            public boolean areItemsTheSame(ServerBean oldItem, ServerBean newItem) {
                return TextUtils.equals(oldItem.node.name, newItem.node.name);
            }

            @Override
            public boolean areContentsTheSame(ServerBean oldItem, ServerBean newItem) {
                return oldItem.delay == newItem.delay && oldItem.selected == newItem.selected;
            }
        });
        serverAdapter.setOnItemClickListener(new LoadResultConsumer(this, 0));
        contentRecyclerView.setItemAnimator(null);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        contentRecyclerView.setAdapter(serverAdapter);

        // All three views pass their taps to this activity, so they reach onThrottleClick.
        tipLayout.setOnClickListener(this);
        labelLayout.setOnClickListener(this);
        testImage.setOnClickListener(this);
    }

    @Override
    public final void initObserver() {
        super.initObserver();

        // Each LiveData gets its own ServerListObserver. The kind number picks how the observer
        // reacts: for example, 1 backs the VIP dialog and 2 the time dialog.
        ServerListViewModel model = viewModel;

        model.tipVisible.observe(this, new ServerListObserver(this, 3));
        model.tipBackgroundColor.observe(this, new ServerListObserver(this, 9));
        model.loadingVisible.observe(this, new ServerListObserver(this, 10));
        model.retryVisible.observe(this, new ServerListObserver(this, 11));
        model.tipText.observe(this, new ServerListObserver(this, 12));
        model.tipTextColor.observe(this, new ServerListObserver(this, 13));
        model.multiLabel.observe(this, new ServerListObserver(this, 4));
        model.selectedLabel.observe(this, new ServerListObserver(this, 5));
        model.filterVisible.observe(this, new ServerListObserver(this, 6));
        model.filterBeans.observe(this, new ServerListObserver(this, 7));
        model.serverList.observe(this, new ServerListObserver(this, 0));
        model.hasLabels.observe(this, new ServerListObserver(this, 8));
        model.vipDialogVisible.observe(this, new ServerListObserver(this, 1));
        model.autoRefreshPending.observe(this, new ServerListObserver(this, 2));
    }

    @Override
    public void onThrottleClick(View v) {
        // Only loadStatus 1 and 4 react to a tap on the tip bar, refreshing with false and true
        // respectively. Any other status leaves the tap without effect.
        if (v.getId() == R.id.cl_tip) {
            if (viewModel.loadStatus == 1) {
                VPNRepository.getInstance().getClass();
                ServersManager.getInstance().refreshServers(false);
            } else if (viewModel.loadStatus == 4) {
                VPNRepository.getInstance().getClass();
                ServersManager.getInstance().refreshServers(true);
            }
        } else if (v.getId() == R.id.cl_label) {
            // This can be null before any label is selected, in which case the dialog opens with
            // no preselected label.
            ClashServerManager.AppServersBean.LabelBean label =
                    viewModel.selectedLabel.getValue();
            // The dialog's choice comes back through LoadResultConsumer kind 1.
            ServerListLabelDialog dialog = new ServerListLabelDialog(this, label == null ? null : label.id);
            dialog.serverListCallback = new LoadResultConsumer(this, 1);
            dialog.show();
        } else if (v.getId() == R.id.iv_test) {
            viewModel.getClass();
            ClashNetManager.getInstance().testAllDelay();
        }
    }

    @Override
    public void onClick(View v) {
        // Delegates to the interface's default onClick, because the class and the interface both
        // declare this method.
        ThrottleClickListener.super.onClick(v);
    }

    //<editor-fold desc="INNER CLASS">
    public static class ServerAdapter extends BaseMultiItemQuickAdapter<ServerBean, BaseViewHolder> {
        @Override
        protected final void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
            if (viewType == 1) {
                ViewUtils.clipToOval(holder.getView(R.id.iv_flag));
            }
        }

        // item type 0: url test group, item type 1: server node
        {
            addItemType(0, R.layout.app_item_server_list_group);
            addItemType(1, R.layout.app_item_server_list);
        }

        @Override
        public final void convert(BaseViewHolder viewHolder, ServerBean item) {
            NodeBean node = item.node;
            boolean selected = item.selected;
            long delay = item.delay;

            if (item.itemType == 1) {
                // Flag source order: flagUrl is loaded remotely with app_flag_xx as placeholder.
                // Otherwise countryCode is looked up in FlagUtil.flagMap, and if neither is
                // present the flag is hidden. For example, a countryCode missing from the map
                // gives a null id, so app_flag_xx is shown.
                if (!TextUtils.isEmpty(node.flagUrl)) {
                    viewHolder.setGone(R.id.iv_flag, false);
                    ImageView iconImage = viewHolder.getView(R.id.iv_flag);
                    ImageUtil.getInstance().load(iconImage.getContext(), node.flagUrl, iconImage, R.drawable.app_flag_xx);
                } else if (!TextUtils.isEmpty(node.countryCode)) {
                    viewHolder.setGone(R.id.iv_flag, false);
                    ImageView iconImage = viewHolder.getView(R.id.iv_flag);
                    ImageUtil.getInstance().clear(iconImage.getContext(), iconImage);
                    Integer id = TextUtils.isEmpty(node.countryCode)
                            ? null
                            : FlagUtil.flagMap.get(node.countryCode);
                    iconImage.setImageResource(id == null ? R.drawable.app_flag_xx : id);
                } else {
                    viewHolder.setGone(R.id.iv_flag, true);
                }
                viewHolder.setText(R.id.tv_name, node.name);

                // delay -2: testing, -1: test failed, -3: not tested, otherwise the measured delay
                if (delay == -2L) {
                    viewHolder.setGone(R.id.iv_test_status, false);
                    // The testing icon is sized 14×14 and the failed icon 12×12, so the size is
                    // reset on every bind of these states to suit recycled views.
                    ViewUtils.setSize(viewHolder.getView(R.id.iv_test_status), 14f, 14f);
                    viewHolder.setImageResource(R.id.iv_test_status, R.drawable.app_server_testing);
                    if (viewHolder.getView(R.id.iv_test_status).getTag() == null) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(viewHolder.getView(R.id.iv_test_status),
                                "rotation", 0f, 360f);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setDuration(1000);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.start();
                        viewHolder.getView(R.id.iv_test_status).setTag(animator);
                    }
                    ViewUtils.setMarginStart(viewHolder.getView(R.id.tv_delay), 16f);
                    viewHolder.setTextColorRes(R.id.tv_delay, R.color.uikit_color_secondary_text);
                    viewHolder.setText(R.id.tv_delay, R.string.app_server_list_delay_testing);
                } else if (delay == -1L) {
                    viewHolder.setGone(R.id.iv_test_status, false);
                    ViewUtils.setSize(viewHolder.getView(R.id.iv_test_status), 12f, 12f);
                    viewHolder.setImageResource(R.id.iv_test_status, R.drawable.app_server_test_failed);
                    // Recycled holders may still carry a spinning animator from an earlier testing
                    // bind. It is cancelled, the tag cleared and rotation reset to 0, so the icon
                    // is neither left turning nor tilted.
                    if (viewHolder.getView(R.id.iv_test_status).getTag() != null) {
                        ((ObjectAnimator) viewHolder.getView(R.id.iv_test_status).getTag()).cancel();
                        viewHolder.getView(R.id.iv_test_status).setTag(null);
                        viewHolder.getView(R.id.iv_test_status).setRotation(0f);
                    }
                    ViewUtils.setMarginStart(viewHolder.getView(R.id.tv_delay), 16f);
                    viewHolder.setTextColor(R.id.tv_delay, 0xffe43838);
                    viewHolder.setText(R.id.tv_delay, R.string.app_server_list_delay_test_failed);
                } else if (delay == -3L) {
                    viewHolder.setGone(R.id.iv_test_status, true);
                    if (viewHolder.getView(R.id.iv_test_status).getTag() != null) {
                        ((ObjectAnimator) viewHolder.getView(R.id.iv_test_status).getTag()).cancel();
                        viewHolder.getView(R.id.iv_test_status).setTag(null);
                        viewHolder.getView(R.id.iv_test_status).setRotation(0f);
                    }
                    // Only the text is cleared here; the margin and colour keep whatever an
                    // earlier bind set, which does not show while the text is empty.
                    viewHolder.setText(R.id.tv_delay, "");
                } else {
                    viewHolder.setGone(R.id.iv_test_status, true);
                    if (viewHolder.getView(R.id.iv_test_status).getTag() != null) {
                        ((ObjectAnimator) viewHolder.getView(R.id.iv_test_status).getTag()).cancel();
                        viewHolder.getView(R.id.iv_test_status).setTag(null);
                        viewHolder.getView(R.id.iv_test_status).setRotation(0f);
                    }
                    // Measured delays sit flush, with zero start margin, because no status icon is
                    // shown before them.
                    ViewUtils.setMarginStart(viewHolder.getView(R.id.tv_delay), 0f);
                    viewHolder.setTextColorRes(R.id.tv_delay, R.color.uikit_color_light_primary);
                    // The numeric delay is placed into the app_server_list_delay string through
                    // I18nUtil.format. A delay of 120, for instance, fills that template with 120.
                    viewHolder.setText(R.id.tv_delay, I18nUtil.format(getContext().getString(R.string.app_server_list_delay), delay));
                }

                // When available is 0 the lock icon replaces the selector. Otherwise the selector
                // is shown and mirrors the selected flag.
                if (node.available == 0) {
                    viewHolder.setGone(R.id.iv_select, true);
                    viewHolder.setGone(R.id.iv_lock, false);
                } else {
                    viewHolder.setGone(R.id.iv_select, false);
                    viewHolder.setGone(R.id.iv_lock, true);
                    viewHolder.getView(R.id.iv_select).setSelected(selected);
                }

                // Selected rows show the selector at full size, while unselected ones are inset by
                // 4dp on every side. The padding is set even when the selector is hidden, so a
                // recycled view is always reset.
                if (selected) {
                    viewHolder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    viewHolder.getView(R.id.iv_select).setPadding(
                            SizeUtils.dp2px(4f),
                            SizeUtils.dp2px(4f),
                            SizeUtils.dp2px(4f),
                            SizeUtils.dp2px(4f)
                    );
                }
            } else if (item.itemType == 0) {
                // Group rows reuse the iv_flag id for a fixed URL-test icon and have no delay,
                // lock or availability handling.
                viewHolder.setImageResource(R.id.iv_flag, R.drawable.app_server_url_test);
                viewHolder.setText(R.id.tv_name, node.name);
                viewHolder.getView(R.id.iv_select).setSelected(selected);
                if (selected) {
                    viewHolder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    viewHolder.getView(R.id.iv_select).setPadding(
                            SizeUtils.dp2px(4f),
                            SizeUtils.dp2px(4f),
                            SizeUtils.dp2px(4f),
                            SizeUtils.dp2px(4f)
                    );
                }
            }
        }
    }
    //</editor-fold>

    /**
     * Buttons of the VIP dialog raised by a locked node: confirm opens the shop. Either way the flag
     * that shows the dialog is cleared, which dismisses it (ServerListObserver kind 1).
     */
    public static final class VipDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {

        /**
         * Listeners hold the activity only to reach its viewModel.
         */
        public final ServerListActivity activity;

        public VipDialogListener(ServerListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            // The dialog callbacks set the value synchronously with LiveData.setValue, which
            // requires the main thread.
            activity.viewModel.vipDialogVisible.setValue(false);
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            activity.viewModel.vipDialogVisible.setValue(false);
            RouterImpl.getInstance().navigateToShop();
        }
    }

    /**
     * Confirm of the time dialog shown after a mostly successful latency test: the servers are loaded
     * again, and clearing the flag dismisses the dialog (ServerListObserver kind 2). Either button
     * records when the dialog was last shown, so it comes back a minute later at the earliest.
     */
    public static final class TimeDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {

        public final ServerListActivity activity;

        public TimeDialogListener(ServerListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            // The shown time is recorded before the flag is cleared, on both the cancel and
            // confirm paths.
            CommonRepository.getInstance().lastShownTime = CommonRepository.currentTime();
            activity.viewModel.autoRefreshPending.setValue(false);
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            CommonRepository.getInstance().lastShownTime = CommonRepository.currentTime();
            activity.viewModel.autoRefreshPending.setValue(false);
            // Refreshes with true, the same call a tap on the tip bar makes when loadStatus is 4.
            ServersManager.getInstance().refreshServers(true);
        }
    }
}
