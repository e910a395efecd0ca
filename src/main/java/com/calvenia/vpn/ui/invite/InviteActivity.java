/*
 * Builds the invite screen by first deriving a shop activity type from the user's or app config's
 * billing type, then optionally requesting the matching invite activity and zipping it with the
 * invite info request. When no config is loaded or the shop does not offer the derived type, the
 * activity request is replaced by Optional.EMPTY. The zipped result is delivered on the main
 * thread to DatabaseLookup, errors go to a toast, and the subscription ends on ON_DESTROY.
 */
package com.calvenia.vpn.ui.invite;

import callbacks.ToastErrorConsumer;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.ConfigMapper;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.third.login.compat.DatabaseLookup;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.ConfigManager;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

/**
 * 邀请页
 */
public class InviteActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    @Override public final int getLayoutId() { return R.layout.app_activity_invite; }
    @Override public final int getBottomInsetViewId() { return R.id.vw_navi; }
    @Override public final int getTopInsetViewId() { return R.id.vw_status; }

    @Override public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Stays null unless a config is loaded and its shop supports the type picked by the
        // billing type.
        String actType = null;
        ConfigBean appConfig = ConfigManager.getApiConfigProxy().config;
        if (appConfig != null) {
            SelfRepository.getInstance();
            InfoBean user = SelfInfoProxy.getInstance().info;
            // The signed-in user's billing type wins; with no user info the app config's value is
            // used, so a null user and config billing type 2 lead to the traffic check.
            int billingType = user != null ? user.getBilling_type() : appConfig.getBilling_type();
            switch (billingType) {
                // Unknown billing types are reported and treated as time based
                default: CommonUtil.reportError("Wrong billing type: " + billingType);
                case 0:
                    if (appConfig.getShop().isTime()) {
                        actType = "time";
                    }
                    break;
                // Billing types 1 and 2 both map to the traffic shop.
                case 1: case 2:
                    if (appConfig.getShop().isTraffic()) {
                        actType = "traffic";
                    }
                    break;
            }
        }

        // Either the activity request pipeline or an immediate Optional.EMPTY, so the zip below
        // always has a second source.
        Single activityFlow;
        if (actType != null) {
            VPNRepository.getInstance();
            HashMap map = new HashMap<>();
            map.put("shop", actType);
            // Requests activity 7 with a single shop parameter holding the derived type.
            HttpBuilder builder = new HttpBuilder("/api/hall/activity/7");
            builder.params = map;
            Single response = builder.request(InviteActivityBean.class).observeOn(AndroidSchedulers.mainThread());
            // The main-thread response is flat-mapped by ConfigMapper(24), then mapped by
            // InviteResultMapper(16).
            activityFlow = new SingleMap(new SingleFlatMap(response, new ConfigMapper(24)),
                    new InviteResultMapper(16));
        } else activityFlow = Single.just(Optional.EMPTY);

        SelfRepository.getInstance();
        // The invite info request is always made; zip waits for both sources, combines them with
        // InviteResultMapper(17), and fails if either fails.
        Single infoFlow =
                Single.zip(new HttpBuilder("/api/user/invite/info")
                                .request(com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean.class),
                        activityFlow, new InviteResultMapper(17));

        SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(this, Lifecycle.Event.ON_DESTROY,
                infoFlow.observeOn(AndroidSchedulers.mainThread()));
        // The combined result goes to DatabaseLookup(this, 19), and any error is shown as a toast
        // by ToastErrorConsumer(13).
        proxy.subscribe(new DatabaseLookup(this, 19),
                new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
    }
}
