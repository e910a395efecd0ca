/*
 * Serves as a single callback object for the home screen, with the constructor's action code
 * choosing what accept does with each value it receives: banner data, a lottery start result, a
 * lottery error, or any other value. The same class handles banner taps by routing to the shop or
 * invite screens, or to a banner's URL, first fetching H5 credentials when the banner requires
 * login and the user is logged in. It also confirms a route-mode change with a styled dialog, and
 * does nothing more when the chosen route is already active.
 */
package com.calvenia.vpn.ui.main;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.StartBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.BannersV2Bean;
import com.calvenia.datacenter.http.modules.base.user.passport.h5.beans.CredentialsBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.LotteryCompletedDialog;
import com.calvenia.vpn.ui.dialog.LotteryNotDuringDialog;
import com.calvenia.vpn.ui.dialog.LotterySuccessDialog;
import com.calvenia.vpn.ui.dialog.ProxyModeDialog;
import com.calvenia.vpn.ui.dialog.RouteDialog;
import com.calvenia.vpn.ui.login.LoginErrorHandler;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.Objects;

import callbacks.ToastErrorConsumer;

public final class HomeCallbacks implements Consumer, RouteDialog.Listener, OnBannerListener, ProxyModeDialog.Listener {

    /**
     * Selects the branch taken in accept: 0, 3 and 4 have their own cases and every other value
     * falls to the default case.
     */
    public final int action;
    /**
     * Fragment whose views and lifecycle the callbacks act on; accept and showRouteChangeDialog
     * need it attached, since they call requireActivity or requireContext.
     */
    public final HomeFragment fragment;

    public HomeCallbacks(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        // The banner adapter's data must be a BannerBean, or this cast throws ClassCastException.
        BannersV2Bean.BannerBean banner = (BannersV2Bean.BannerBean) data;
        // An app target takes precedence over the browser target; an app jump_path other than
        // "shop" or "invite" does nothing.
        if (banner.getApp() != null) {
            if (Objects.equals(banner.getApp().getJump_path(), "shop")) {
                RouterImpl.getInstance().navigateToShop();
            } else if (Objects.equals(banner.getApp().getJump_path(), "invite")) {
                RouterImpl.getInstance().navigateToInvite();
            }
        } else {
            final BannersV2Bean.BannerBean.BrowserBean browser = banner.getBrowser();
            if (browser != null) {
                // Credentials are fetched only when all three conditions hold; a login-required
                // banner tapped while logged out with jump_type 0 falls through to openUrl with
                // its plain path.
                if (browser.getJump_type() == 0 && browser.isNeed_login() && VerifyRepository.getInstance().loggedIn) {
                    // The request runs through subscribeIo and delivers on the main thread, so
                    // MainConsumer can touch UI.
                    Single request = ConfigManager.subscribeIo(new HttpBuilder("/api/user/passport/h5/credentials")
                            .request(CredentialsBean.class)).observeOn(AndroidSchedulers.mainThread());
                    // Disposing on ON_DESTROY drops a late response instead of delivering it to a
                    // destroyed fragment.
                    SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(
                            fragment.getLifecycle(), Lifecycle.Event.ON_DESTROY, request);
                    IToast toast = CentralHub.getService(IToast.class);
                    proxy.subscribe(new MainConsumer(browser, 2), new ToastErrorConsumer(toast, 13));
                } else if (browser.getJump_type() == 0) {
                    // Any jump_type other than 0 falls through to navigateToWeb.
                    RouterImpl.getInstance().openUrl(browser.getJump_path());
                } else {
                    RouterImpl.getInstance().navigateToWeb(browser.getJump_path(), null);
                }
            }
        }
    }

    @Override
    public void accept(Object data) {
        switch (action) {
            case 0: {
                final BannersV2Bean homeCarouselBean = (BannersV2Bean) data;
                // The banner list is set before onBannersLoaded is called, so that hook sees the
                // new data.
                fragment.banner.setDatas(homeCarouselBean.getBanners());
                fragment.onBannersLoaded();
                break;
            }
            case 3: {
                final StartBean result = (StartBean) data;
                // The cached lottery description may be absent; an empty string is passed to the
                // dialog instead of null.
                final DescBean desc = LotteryManager.getInstance().descBean;
                LotterySuccessDialog dialog = new LotterySuccessDialog(fragment.requireActivity(), result.getDesc(),
                        desc == null ? "" : desc.getDesc());
                dialog.listener = new LoginErrorHandler(3);
                dialog.show();
                break;
            }
            case 4: {
                final Throwable error = (Throwable) data;
                // Only an ApiException with code 108 or 109 gets a dedicated dialog, and those
                // branches return so no toast is shown as well; every other error, including a
                // different ApiException code, reaches showError.
                if (error instanceof ApiException) {
                    switch (((ApiException) error).code) {
                        case 108: {
                            final DescBean desc = LotteryManager.getInstance().descBean;
                            LotteryNotDuringDialog dialog = new LotteryNotDuringDialog(fragment.requireActivity(),
                                    desc != null ? desc.getDesc() : "");
                            dialog.listener = new LoginErrorHandler(1);
                            dialog.show();
                            return;
                        }
                        case 109: {
                            final DescBean desc = LotteryManager.getInstance().descBean;
                            LotteryCompletedDialog dialog = new LotteryCompletedDialog(fragment.requireActivity(),
                                    desc != null ? desc.getDesc() : "");
                            dialog.listener = new LoginErrorHandler(2);
                            dialog.show();
                            return;
                        }
                    }
                }
                CentralHub.getService(IToast.class).showError(error);
                break;
            }
            default: {
                // Any other action expects a Long (or null) here, and the fragment is refreshed
                // from AccountManager's cached active flag.
                final Long onlineDeviceCount = (Long) data;
                boolean active = AccountManager.getInstance().active;
                fragment.updateAccountState(active);
                break;
            }
        }
    }

    @Override
    public void showRouteChangeDialog(final RouteDialog dialog, final int routeType) {
        // The picker is dismissed first, so it closes even when the chosen route equals the
        // current mode and no confirmation follows.
        dialog.dismiss();
        if (VPNRepository.getRouteMode() != routeType) {
            CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(fragment.requireActivity());
            // The message is built from styled segments: the prefix in the third-text colour, the
            // route name in the important colour and bold, the route intro in the important
            // colour, the suffix in the third-text colour, then a blank line and a second tip at
            // 12dp instead of 14dp. Each segment's style fields are set right after its append, so
            // appends and style settings must stay paired in this order.
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(fragment.getString(R.string.app_home_confirm_change_route_tip_prefix));
            spanUtils.foregroundColor = ContextCompat.getColor(fragment.requireContext(), R.color.uikit_color_third_text);
            spanUtils.fontSize = SizeUtils.dp2px(14.0f);
            // A routeType of 0 selects the "out" strings, and any other value selects the "in"
            // strings.
            spanUtils.append(fragment.getString(routeType == 0 ? R.string.app_home_route_out : R.string.app_home_route_in));
            spanUtils.foregroundColor = ContextCompat.getColor(fragment.requireContext(), R.color.uikit_color_important);
            spanUtils.fontSize = SizeUtils.dp2px(14.0f);
            spanUtils.isBold = true;
            spanUtils.append(fragment.getString(routeType == 0 ? R.string.app_route_dialog_out_intro : R.string.app_route_dialog_in_intro));
            spanUtils.foregroundColor = ContextCompat.getColor(fragment.requireContext(), R.color.uikit_color_important);
            spanUtils.fontSize = SizeUtils.dp2px(14.0f);
            spanUtils.append(fragment.getString(R.string.app_home_confirm_change_route_tip_suffix));
            spanUtils.foregroundColor = ContextCompat.getColor(fragment.requireContext(), R.color.uikit_color_third_text);
            spanUtils.fontSize = SizeUtils.dp2px(14.0f);
            spanUtils.append("\n\n");
            spanUtils.append(fragment.getString(R.string.app_home_confirm_change_route_tip_second));
            spanUtils.foregroundColor = ContextCompat.getColor(fragment.requireContext(), R.color.uikit_color_third_text);
            spanUtils.fontSize = SizeUtils.dp2px(12.0f);
            commonWhiteDialog.setContent(spanUtils.create());
            commonWhiteDialog.setContentStartGravity();
            // The confirm listener receives routeType, so the switch is applied only if the user
            // confirms.
            commonWhiteDialog.listener = new RouteChangeConfirmListener(routeType);
            commonWhiteDialog.show();
        }
    }

}
