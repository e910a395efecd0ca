/*
 * Renders the "mine" profile tab: the user's name and account, the login, switch-account and
 * register controls, the unread message badge, and the traffic and exchange rows. onViewCreated
 * binds views, sets this fragment as the throttled click listener, requests exchange info, draws
 * the first state from cached proxy values, then registers on three repository event buses. The
 * @Subscribe handlers redraw parts of the screen as config, account, self-info or unread-count
 * events arrive, and onDestroyView unregisters from the same buses. Clicks are dispatched by view
 * id in onThrottleClick; some go to activities, some are gated by CheckLoginManager, and the login
 * button chooses between a login flow and a dialog that blocks switching account.
 */
package com.calvenia.vpn.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeInfoBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.CheckOfficialAccountManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.manager.ManagerCallback;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.AboutActivity;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.MessageActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.login.LoginErrorHandler;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.Single;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callbacks.ToastErrorConsumer;

public class MineFragment extends BaseFragment implements ThrottleClickListener {

    /**
     * View fields are null until onViewCreated binds them, so the update methods must not run
     * before that.
     */
    public ScrollView scrollRoot;
    public ImageView msgIcon;
    public TextView unreadBadge;

    public ImageView avatarView;
    public TextView usernameText;
    public TextView accountText;
    public LinearLayout loginTopLayout;
    public TextView loginTopText;
    public LinearLayout bindLayout;
    public LinearLayout walletLayout;
    public LinearLayout orderLayout;
    public LinearLayout inviteLayout;
    public ConstraintLayout exchangeLayout;
    public ConstraintLayout trafficLayout;
    public ConstraintLayout subscribeLayout;
    public ConstraintLayout serviceLayout;
    public ConstraintLayout helpLayout;
    public ConstraintLayout aboutLayout;
    public ConstraintLayout settingLayout;
    public Button loginButton;
    public Button registerButton;

    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_mine;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called right after super.onViewCreated, before any views are bound.
        initStatusView();

        scrollRoot = findView(R.id.sv_root);

        msgIcon = findView(R.id.iv_msg);
        unreadBadge = findView(R.id.tv_msg_unread);

        avatarView = findView(R.id.iv_avatar);
        usernameText = findView(R.id.tv_username);
        accountText = findView(R.id.tv_account);
        loginTopLayout = findView(R.id.ll_login_top);
        loginTopText = findView(R.id.tv_login_top);
        bindLayout = findView(R.id.ll_bind);
        walletLayout = findView(R.id.ll_wallet);
        orderLayout = findView(R.id.ll_order);
        inviteLayout = findView(R.id.ll_invite);
        exchangeLayout = findView(R.id.cl_exchange);
        trafficLayout = findView(R.id.cl_traffic);
        subscribeLayout = findView(R.id.cl_subscribe);
        serviceLayout = findView(R.id.cl_service);
        helpLayout = findView(R.id.cl_help);
        aboutLayout = findView(R.id.cl_about);
        settingLayout = findView(R.id.cl_setting);
        loginButton = findView(R.id.btn_login);
        registerButton = findView(R.id.btn_register);

        ViewUtils.clipToOval(avatarView);
        msgIcon.setOnClickListener(this);
        accountText.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
        trafficLayout.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        loginTopLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        ConfigBean config = ApiConfigProxy.getInstance().config;
        // The exchange row starts hidden whatever the cached config says; the exchange-info
        // response goes to MainConsumer with action 0, and failures are reported through a toast.
        exchangeLayout.setVisibility(View.GONE);

        Single request = new HttpBuilder("/api/trans/shop/card/exchangeInfo").request(ExchangeInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        // Binding disposal to ON_DESTROY stops a late response from reaching this fragment after
        // it is destroyed.
        SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(),
                Lifecycle.Event.ON_DESTROY, request);
        IToast toast = CentralHub.getService(IToast.class);
        proxy.subscribe(new MainConsumer(this, 0), new ToastErrorConsumer(toast, 13));

        // The badge, user info and traffic row are first drawn from cached values so the screen is
        // filled before any change event arrives.
        updateUnreadBadge(MessageManager.getInstance().unreadNum);

        InfoBean userInfo = SelfInfoProxy.getInstance().info;
        updateUserInfoView(config, userInfo);

        AccountInfoBean account = AccountInfoProxy.getInstance().accountInfo;
        updateTrafficVisibility(account, config);

        // Listen for repository events
        SelfRepository.getInstance().getEventBus().register(this);
        CommonRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public final void onDestroyView() {
        // Unregistering keeps later events from updating views that belong to a destroyed view
        // hierarchy.
        super.onDestroyView();
        // Stop listening for repository events
        SelfRepository.getInstance().getEventBus().unregister(this);
        CommonRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Takes the billing type from the account when there is one, otherwise from the config, and
     * uses 0 when both are null. For example, with no account and a config billing type of 2, the
     * traffic row is shown.
     */
    public final void updateTrafficVisibility(AccountInfoBean account, ConfigBean config) {
        int billingType;
        if (account == null) {
            if (config == null) {
                billingType = 0;
            } else {
                billingType = config.getBilling_type();
            }
        } else {
            billingType = account.getBilling_type();
        }

        switch (billingType) {
            case 0: {
                trafficLayout.setVisibility(View.GONE);
                break;
            }
            case 1:
            case 2: {
                trafficLayout.setVisibility(View.VISIBLE);
                break;
            }
            // An unknown billing type is only logged, and the row keeps whatever visibility it
            // had.
            default: {
                CommonUtil.logError("Wrong billing type: " + billingType);
                break;
            }
        }
    }

    /**
     * Counts above 99 are capped: 150 shows "99+", 5 shows "5", and 0 or a negative count hides
     * the badge.
     */
    public final void updateUnreadBadge(int unread) {
        if (unread > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    public final void updateUserInfoView(ConfigBean config, InfoBean userInfo) {
        // A null user means logged out: the name and account lines are hidden, and only the login
        // entry and button remain. The register button is hidden in this state.
        if (userInfo == null) {
            usernameText.setVisibility(View.GONE);
            accountText.setVisibility(View.GONE);
            loginTopLayout.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.GONE);

            // The label is the plain login text when the config allows guest registration, and the
            // login/register text when the config is missing or disallows it.
            if (config != null && config.isIs_guest_register()) {
                loginTopText.setText(R.string.app_mine_login);
                loginButton.setText(R.string.app_mine_login);
            } else {
                loginTopText.setText(R.string.app_mine_login_register);
                loginButton.setText(R.string.app_mine_login_register);
            }
        } else {
            usernameText.setVisibility(View.VISIBLE);
            accountText.setVisibility(View.VISIBLE);
            loginTopLayout.setVisibility(View.GONE);

            // An empty user name falls back to a guest or user prefix followed by the account, so
            // a guest with an empty name shows the guest prefix plus the account.
            if (TextUtils.isEmpty(userInfo.getUser_name())) {
                if (userInfo.isIs_guest()) {
                    usernameText.setText(getString(R.string.app_mine_guest) + userInfo.getAccount());
                } else {
                    usernameText.setText(getString(R.string.app_mine_user) + userInfo.getAccount());
                }
            } else {
                usernameText.setText(userInfo.getUser_name());
            }

            accountText.setText(I18nUtil.format(getString(R.string.app_mine_account), userInfo.getAccount()));

            // A guest can register and sees the login label; a non-guest cannot register and sees
            // the switch-account label.
            if (userInfo.isIs_guest()) {
                registerButton.setVisibility(View.VISIBLE);
                loginTopText.setText(R.string.app_mine_login);
                loginButton.setText(R.string.app_mine_login);
            } else {
                registerButton.setVisibility(View.GONE);
                loginTopText.setText(R.string.app_mine_switch_account);
                loginButton.setText(R.string.app_mine_switch_account);
            }
        }
    }

    @Override
    public final void onThrottleClick(View view) {
        // Views are told apart by id, so every id set up in onViewCreated needs its own branch
        // here; an id with no branch is ignored.
        int vId = view.getId();
        if (vId == R.id.iv_msg) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), MessageActivity.class);
            // Activity launches build the intent with the application context and start it from
            // the current top activity through the router's interceptors.
            impl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (vId == R.id.tv_account) {
            InfoBean userInfo = SelfInfoProxy.getInstance().info;
            // Copying is skipped when no user info is cached.
            if (userInfo != null) {
                ClipboardUtils.copyText(userInfo.getAccount());
                CentralHub.getService(IToast.class).showToast(R.string.app_common_copied);
            }
        } else if (vId == R.id.ll_bind) {
            // Bind, exchange and subscribe go through CheckLoginManager, with MineClickHandler
            // indexes 0, 1 and 2 respectively, scoped so the check is dropped at ON_DESTROY.
            CheckLoginManager.getInstance()
                    .checkLogin(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY),
                            new MineClickHandler(this, 0));
        } else if (vId == R.id.ll_wallet) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), WalletActivity.class);
            impl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (vId == R.id.ll_order) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), OrderActivity.class);
            impl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (vId == R.id.ll_invite) {
            RouterImpl.getInstance().navigateToInvite();
        } else if (vId == R.id.cl_exchange) {
            CheckLoginManager.getInstance()
                    .checkLogin(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY),
                            new MineClickHandler(this, 1));
        } else if (vId == R.id.cl_traffic) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), TrafficActivity.class);
            impl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (vId == R.id.cl_subscribe) {
            CheckLoginManager.getInstance()
                    .checkLogin(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY),
                            new MineClickHandler(this, 2));
        } else if (vId == R.id.cl_service) {
            RouterImpl.getInstance().handleServiceAction();
        } else if (vId == R.id.cl_help) {
            ConfigBean config = ConfigManager.getApiConfigProxy().config;
            // The help row does nothing when the config is missing or its problem URL is empty.
            if (config != null && !TextUtils.isEmpty(config.getCommon_problem_url())) {
                RouterImpl.getInstance().openUrl(config.getCommon_problem_url());
            }
        } else if (vId == R.id.cl_setting) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), SettingActivity.class);
            impl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (vId == R.id.cl_about) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), AboutActivity.class);
            impl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (vId == R.id.ll_login_top || vId == R.id.btn_login) {
            InfoBean userInfo = SelfInfoProxy.getInstance().info;
            // The login flow runs unless the user is a guest with a nonzero node class and a valid
            // VIP; only that guest reaches the prevent dialog branch.
            if (userInfo == null
                    || !userInfo.isIs_guest()
                    || userInfo.getNode_class() == 0
                    || !userInfo.isVIPValid()) {
                LoginManager manager = LoginManager.getInstance();
                // The login flow wraps ManagerCallback with action 3 in a Single, on the main
                // thread; success goes to MainConsumer with action 1 and errors to
                // LoginErrorHandler with code 7.
                Single login = new SingleCreate<>(new ManagerCallback(manager, 3))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread());
                ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, login)
                        .subscribe(new MainConsumer(this, 1), new LoginErrorHandler(7));
            } else {
                // Create the shared instance on first use
                if (CheckOfficialAccountManager.instance == null) {
                    // The shared instance is created here on first use, with checking set to
                    // false.
                    CheckOfficialAccountManager checkOfficialAccountManager = new CheckOfficialAccountManager();
                    checkOfficialAccountManager.checking = false;
                    CheckOfficialAccountManager.instance = checkOfficialAccountManager;
                }
                // The dialog is shown only while the manager has no result; otherwise this click
                // does nothing.
                if (CheckOfficialAccountManager.instance.result == null) {
                    CommonWhiteDialog dialog = new CommonWhiteDialog(requireActivity());
                    dialog.setTitle(getString(R.string.app_switch_account_prevent_dialog_title));
                    dialog.setContent(getString(R.string.app_switch_account_prevent_dialog_content));
                    dialog.setConfirmText(getString(R.string.app_switch_account_prevent_dialog_confirm));
                    // With the cancel button hidden, the confirm button is the dialog's only
                    // action.
                    dialog.hideCancelButton();
                    dialog.listener = new PreventSwitchAccountListener();
                    dialog.show();
                }
            }
        } else if (vId == R.id.btn_register) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), LinkAccountActivity.class);
            impl.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        AccountInfoBean account = AccountInfoProxy.getInstance().accountInfo;
        updateTrafficVisibility(account, event.config);

        InfoBean userInfo = SelfInfoProxy.getInstance().info;
        updateUserInfoView(event.config, userInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent event) {
        // The account in the event is combined with the currently cached config, which is used
        // only when the account is null.
        updateTrafficVisibility(event.accountInfo, ConfigManager.getApiConfigProxy().config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        // The user info in the event may be null, which switches the view to its logged-out
        // layout.
        ConfigBean config = ConfigManager.getApiConfigProxy().config;
        InfoBean userInfo = event.info;
        updateUserInfoView(config, userInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUnreadNumChanged(MessageUnreadNumChangedEvent event) {
        updateUnreadBadge(event.unreadNum);
    }
}
