/*
 * Lists the routes offered by the current API config and marks the one matching VPNRepository's
 * current route mode. setupWindow builds the adapter and spacing but adds no rows. refreshRoutes
 * fills the rows in onStart, and again whenever an ApiConfigChangedEvent or RouteChangedEvent
 * arrives. The dialog is subscribed to the CommonRepository and VPNRepository event buses only
 * between onStart and onStop. Row clicks go to a DialogClickHandler built with this dialog and the
 * value 2.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.ui.main.HomeCallbacks;
import com.stridedrift.silver.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouteDialog extends KeepStatusBarDialog {
    public HomeCallbacks mainNavigator;

    public RecyclerView recyclerView;
    public BaseQuickAdapter adapter;

    public RouteDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_route;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        setLightNavigationBar(true);

        recyclerView = findViewById(R.id.rv_content);

        adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_route) {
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

        adapter.setOnItemClickListener(new DialogClickHandler(this, 2));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Puts 8dp above the first row and below the last, and 5dp (half of 10dp, integer-divided
        // in pixels) on every other edge, so adjacent rows sit 10dp apart. A single route gets 8dp
        // on both sides.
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
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes before registering, so the list reflects the config and route mode at the
        // moment the dialog becomes visible. This includes changes made while it was stopped and
        // unsubscribed.
        refreshRoutes();

        CommonRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters from both buses, matching the registrations in onStart. Events posted while
        // the dialog is stopped never reach it, which is why onStart refreshes again.
        super.onStop();

        CommonRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread, so the adapter is updated from
     * the UI thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        refreshRoutes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(RouteChangedEvent event) {
        refreshRoutes();
    }

    /**
     * Rebuilds the whole list from ConfigManager's API config; a null config or an empty
     * available_routes list shows no rows. Route type 0 gets the out title and intro, and every
     * other value gets the in strings. A row is selected when its type equals
     * VPNRepository.getRouteMode(). For example, routes [0, 1] with current mode 1 give an
     * unselected out row, then a selected in row. This relies on adapter having already been
     * created by setupWindow.
     */
    public final void refreshRoutes() {
        ConfigBean configBean = ConfigManager.getApiConfigProxy().config;
        if (configBean == null || configBean.getAvailable_routes().isEmpty()) {
            adapter.setList(Collections.emptyList());
        } else {
            List<ItemBean> datas = new ArrayList<>(configBean.getAvailable_routes().size());
            int currentRouteType = VPNRepository.getRouteMode();
            for (Integer routeType : configBean.getAvailable_routes()) {
                datas.add(new ItemBean(
                        routeType == 0 ? getContext().getString(R.string.app_home_route_out) : getContext().getString(R.string.app_home_route_in),
                        routeType == 0 ? getContext().getString(R.string.app_route_dialog_out_intro) : getContext().getString(R.string.app_route_dialog_in_intro),
                        routeType,
                        routeType == currentRouteType)
                );
            }
            adapter.setList(datas);
        }
    }

    public interface Listener {
        void showRouteChangeDialog(RouteDialog dialog, int routeType);
    }

    public static class ItemBean {
        public final int routeType;
        public final String title;
        public final String intro;
        public final boolean selected;

        /**
         * Takes title and intro before routeType, which is a different order from the fields.
         */
        public ItemBean(String title, String intro, int routeType, boolean selected) {
            this.routeType = routeType;
            this.title = title;
            this.intro = intro;
            this.selected = selected;
        }
    }
}
