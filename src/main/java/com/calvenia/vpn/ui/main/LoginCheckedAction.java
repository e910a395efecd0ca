package com.calvenia.vpn.ui.main;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.manager.clash.ClashStartFlatMapper;
import com.calvenia.vpn.manager.clash.ClashStateManager;

import androidx.core.util.Consumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import callbacks.ToastErrorConsumer;

/**
 * Runs once the login check passed. Kind 0 applies the proxy mode key picked in ProxyModeDialog:
 * it is saved where HomeFragment and the Clash start read it, and a running VPN is restarted so
 * the mode applies.
 */
public final class LoginCheckedAction implements Consumer<Object> {

    public final String key;
    public final int kind;

    public LoginCheckedAction(String key, int kind) {
        this.key = key;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        String old = HomeFragment.getProxyMode(Utils.getApp());
        if (key.equals(old)) {
            return;
        }
        Utils.getApp().getSharedPreferences(HomeFragment.PREFS, Context.MODE_PRIVATE).edit()
                .putString(HomeFragment.KEY_PROXY_MODE, key).apply();
        if (ClashStateManager.getInstance().started) {
            Single single = ClashStateManager.getInstance().stop().observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new ClashStartFlatMapper(5));
            ConfigManager.subscribeIo(single).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Functions.emptyConsumer(), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
        }
    }
}
