/*
 * Runs one of three actions for a tap on MineFragment, chosen by the type given at construction.
 * Type 0 checks the cached self info and either toasts that the account is already bound or opens
 * the bind dialog. Type 1 opens the exchange dialog, and any other type requests quick-login info
 * from the server. The accept argument is never read, so one handler instance is made per action.
 */
package com.calvenia.vpn.ui.main;

import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.QuickLoginInfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.ui.dialog.BindDialog;
import com.calvenia.vpn.ui.dialog.ExchangeDialog;
import com.calvenia.vpn.ui.login.LoginErrorHandler;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public final class MineClickHandler implements Consumer {
    public final MineFragment fragment;
    /**
     * Selects the action in accept: 0 is bind, 1 is exchange, and every other value is the
     * quick-login request.
     */
    public final int type;

    public MineClickHandler(MineFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public final void accept(Object o) {
        switch (type) {
            case 0x0 -> {
                SelfRepository.getInstance();
                InfoBean info = SelfInfoProxy.getInstance().info;
                // A null info counts as not bound, so the bind dialog opens whenever SelfInfoProxy
                // holds no info.
                boolean bound = info != null && info.isIs_bind_parent();
                if (bound) {
                    CentralHub.getService(IToast.class).show(R.string.app_mine_already_bound);
                } else {
                    new BindDialog(fragment.requireActivity()).show();
                }
            }
            case 0x1 -> new ExchangeDialog(fragment.requireActivity()).show();
            default -> {
                VPNRepository.getInstance();
                HashMap map = new HashMap<>();
                // the redirect target is always empty here, so it is never sent
                if (!TextUtils.isEmpty("")) {
                    map.put("redirect", "");
                }
                HttpBuilder builder = new HttpBuilder("/api/user/passport/quickLoginInfo");
                builder.params = map;
                // The request is subscribed through ConfigManager.subscribeIo and delivered on the
                // main thread, so both callbacks run on the main thread.
                Single request = ConfigManager.subscribeIo(builder.request(QuickLoginInfoBean.class))
                        .observeOn(AndroidSchedulers.mainThread());
                // Tied to the fragment's own lifecycle, so the subscription is disposed at
                // ON_DESTROY and neither callback runs after that.
                SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(fragment.getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, request);
                IToast toast = CentralHub.getService(IToast.class);
                proxy.subscribe(new LoginErrorHandler(0x6), new ToastErrorConsumer(toast, 13));
            }
        }
    }
}
