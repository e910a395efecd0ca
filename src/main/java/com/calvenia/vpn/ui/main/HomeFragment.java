/*
 * Drives the Home tab from shared singletons: it reads the VPN started flag, the selected node and
 * its latency, the route mode and the saved proxy mode, and redraws them all in refreshState.
 * Listeners on the Clash managers, the preference file and two event buses are added in
 * onViewCreated and removed in onDestroyView, and each of them calls back into refreshState. Taps
 * arrive in onThrottleClick, which runs connect, disconnect and lottery requests off the main
 * thread with results on it, or opens the server list and the route and mode dialogs.
 */
package com.calvenia.vpn.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.beans.BannersV2Bean;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashStartFlatMapper;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.notice.NoticePlayer;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.calvenia.vpn.ui.dialog.ProxyModeDialog;
import com.calvenia.vpn.ui.dialog.RouteDialog;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.stridedrift.silver.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callbacks.ToastErrorConsumer;

/**
 * Home tab: the connect button with the VPN state, the selected server (opens the server list),
 * the route and proxy-mode pickers, the notice ticker, the banner carousel and the lottery.
 * Results of its requests and dialogs go through HomeCallbacks.
 */
public class HomeFragment extends BaseFragment implements ThrottleClickListener {

    /** Preference file and key of the proxy mode picked here ("rule" or "global"). */
    public static final String PREFS = "app_home";
    public static final String KEY_PROXY_MODE = "proxy_mode";

    /**
     * View fields are null until onViewCreated assigns them; refreshState checks stateText to tell
     * whether that has happened.
     */
    public Banner banner;
    public TextView stateText;
    public Button connectButton;
    public View serverLayout;
    public TextView serverText;
    public View routeLayout;
    public TextView routeText;
    public View modeLayout;
    public TextView modeText;
    public TextView accountStateText;
    public NoticePlayer noticePlayer;
    /** Connect or disconnect is under way. */
    public boolean switching;

    // Held here: the managers and the preferences keep their listeners weakly or until removed.
    private final ClashStateManager.StateListener stateListener = started -> refreshState();
    /**
     * A change of servers redraws and then starts a latency test, whose per-node results come back
     * through latencyListener and redraw the delay beside the node name.
     */
    private final ClashServerManager.Listener serversListener = () -> {
        refreshState();
        ClashNetManager.getInstance().testLatency();
    };
    private final ClashNetManager.Listener latencyListener = new ClashNetManager.Listener() {
        @Override
        public void onLatencyUpdated(String nodeId, Long latency) {
            refreshState();
        }

        @Override
        public void onLatencyTestFinished(int total, int succeedCount) {
        }
    };
    /**
     * Fires for any key written to the PREFS file, not only KEY_PROXY_MODE, and redraws
     * everything.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener modeListener = (prefs, key) -> refreshState();

    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_home;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStatusView();

        banner = findView(R.id.banner);
        stateText = findView(R.id.tv_state);
        connectButton = findView(R.id.btn_connect);
        serverLayout = findView(R.id.cl_server);
        serverText = findView(R.id.tv_server);
        routeLayout = findView(R.id.cl_route);
        routeText = findView(R.id.tv_route);
        modeLayout = findView(R.id.cl_mode);
        modeText = findView(R.id.tv_mode);
        accountStateText = findView(R.id.tv_account_state);

        connectButton.setOnClickListener(this);
        serverLayout.setOnClickListener(this);
        routeLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        findView(R.id.btn_lottery).setOnClickListener(this);

        // The ticker plays while attached; a tap opens the notice.
        noticePlayer = findView(R.id.np_notice);
        noticePlayer.setListener(new NoticePlayer.Listener() {
            @Override
            public void onNoticeClicked(NoticesBean.NoticeBean notice) {
                new NoticeDialog(requireActivity(), notice).show();
            }

            @Override
            public void onVisibilityChanged() {
            }
        });

        banner.setAdapter(new BannerImageAdapter<BannersV2Bean.BannerBean>(new ArrayList<>()) {
            @Override
            public void onBindView(BannerImageHolder holder, BannersV2Bean.BannerBean data, int position, int size) {
                ImageUtil.getInstance().load(holder.imageView.getContext(), data.getImage(), holder.imageView, 0);
            }
        });
        banner.setOnBannerListener(new HomeCallbacks(this, 0));
        // Hidden until onBannersLoaded makes it visible, so no empty carousel takes space before
        // that call.
        banner.setVisibility(View.GONE);

        // The request runs through ConfigManager.subscribeIo and is observed on the main thread
        // because its result touches views; binding to ON_DESTROY releases it with the fragment,
        // and a failure becomes a toast.
        Single banners = ConfigManager.subscribeIo(new HttpBuilder("/api/hall/bannersV2").request(BannersV2Bean.class))
                .observeOn(AndroidSchedulers.mainThread());
        ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, banners)
                .subscribe(new HomeCallbacks(this, 0), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));

        // The first account text comes from AccountManager's active flag; later changes arrive
        // through onAccountChanged.
        updateAccountState(AccountManager.getInstance().active);
        ClashStateManager.getInstance().stateListeners.add(stateListener);
        ClashServerManager.getInstance().listeners.add(serversListener);
        ClashNetManager.getInstance().listeners.add(latencyListener);
        requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(modeListener);
        // EventBus rejects a second registration of the same subscriber, so onDestroyView must
        // unregister before a recreated view registers again.
        SelfRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
        ServersManager.getInstance().loadServers(false);
        // Draws the current state at once instead of waiting for the first listener callback.
        refreshState();
    }

    @Override
    public void onDestroyView() {
        // Each removal mirrors a registration in onViewCreated; without them the singletons would
        // keep calling into a fragment whose views are gone.
        super.onDestroyView();
        ClashStateManager.getInstance().stateListeners.remove(stateListener);
        ClashServerManager.getInstance().listeners.remove(serversListener);
        ClashNetManager.getInstance().listeners.remove(latencyListener);
        requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(modeListener);
        SelfRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    /** Login, logout and a purchase reload the account info, which posts this. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent event) {
        // Hands off to HomeCallbacks kind 5, passing 0L as the value.
        new HomeCallbacks(this, 5).accept(0L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(RouteChangedEvent event) {
        refreshState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server list and dialogs change state on other screens; read it again on return.
        refreshState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing a hidden fragment does not call onResume, so the redraw for a tab that becomes
        // visible again happens here.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshState();
        }
    }

    /** Shows the VPN state, the selected node, the route and the proxy mode. */
    public final void refreshState() {
        // Listeners can fire before onViewCreated has assigned the views; stateText stands for all
        // of them since they are assigned together.
        if (stateText == null) {
            return;
        }
        boolean started = ClashStateManager.getInstance().started;
        // switching wins over started: while a connect or disconnect runs the label reads
        // connecting, and the button is disabled so a second tap cannot start another.
        stateText.setText(switching ? R.string.app_home_state_connecting
                : started ? R.string.app_home_state_connected : R.string.app_home_state_disconnected);
        connectButton.setText(started ? R.string.app_home_disconnect : R.string.app_home_connect);
        connectButton.setEnabled(!switching);

        // getSelected returns a pair whose second element is the node; with no pair or no node,
        // the none text is shown.
        android.util.Pair selected = ClashServerManager.getInstance().getSelected();
        if (selected != null && selected.second != null) {
            ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node =
                    (ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean) selected.second;
            // Worked cases: latency null shows the name alone; -1 (any negative) shows the name,
            // two spaces and the failed text; 120 shows the name, two spaces and the delay string
            // formatted with 120.
            Long delay = ClashNetManager.getInstance().getLatency(node.id);
            serverText.setText(delay == null ? node.name : node.name + "  "
                    + (delay < 0 ? getString(R.string.app_server_list_delay_test_failed) : getString(R.string.app_server_list_delay, delay)));
        } else {
            serverText.setText(R.string.app_home_server_none);
        }
        // Route mode 0 shows the out text; any other value shows in.
        routeText.setText(VPNRepository.getRouteMode() == 0 ? R.string.app_home_route_out : R.string.app_home_route_in);
        // Only the exact string global selects the global label; rule, the default, and any other
        // value show rule.
        modeText.setText("global".equals(getProxyMode(requireContext())) ? R.string.app_home_mode_global : R.string.app_home_mode_rule);
    }

    /**
     * Static so code without a fragment, such as LoginCheckedAction, reads the same key with the
     * same rule default.
     */
    public static String getProxyMode(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PROXY_MODE, "rule");
    }

    public final void onBannersLoaded() {
        banner.setVisibility(View.VISIBLE);
    }

    /** Active means the account may use the VPN now (time or traffic left). */
    public final void updateAccountState(boolean active) {
        accountStateText.setText(active ? R.string.app_home_account_active : R.string.app_home_account_inactive);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_connect) {
            // A running VPN is stopped; otherwise the start begins from Single.just(TRUE)
            // flat-mapped through ClashStartFlatMapper(5), so both branches are a Single handled
            // the same way below.
            Single single = ClashStateManager.getInstance().started
                    ? ClashStateManager.getInstance().stop()
                    : Single.just(Boolean.TRUE).flatMap(new ClashStartFlatMapper(5));
            // switching is set and drawn before subscribing, which disables the button at once.
            switching = true;
            refreshState();
            Single result = ConfigManager.subscribeIo(single).observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        switching = false;
                        refreshState();
                    });
            ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, result)
                    .subscribe(value -> refreshState(), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
        } else if (id == R.id.btn_lottery) {
            // The lottery draw follows the same IO-then-main pattern; its result and its error go
            // to HomeCallbacks kinds 3 and 4.
            Single draw = ConfigManager.subscribeIo(LotteryManager.getInstance().draw()).observeOn(AndroidSchedulers.mainThread());
            ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, draw)
                    .subscribe(new HomeCallbacks(this, 3), new HomeCallbacks(this, 4));
        } else if (id == R.id.cl_server) {
            startActivity(new Intent(requireContext(), ServerListActivity.class));
        } else if (id == R.id.cl_route) {
            RouteDialog dialog = new RouteDialog(requireActivity());
            dialog.mainNavigator = new HomeCallbacks(this, 1);
            dialog.show();
        } else if (id == R.id.cl_mode) {
            // The dialog receives the currently saved mode, rule when none was saved.
            ProxyModeDialog dialog = new ProxyModeDialog(requireActivity(), getProxyMode(requireContext()));
            dialog.mainNavigator = new HomeCallbacks(this, 1);
            dialog.show();
        }
    }
}
