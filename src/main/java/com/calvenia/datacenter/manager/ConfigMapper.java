package com.calvenia.datacenter.manager;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Which role is played depends on kind.
 * <ul>
 * <li>Config step of the splash: 6 zips the API and the test config into a Pair, 7 turns the
 * pair into an Optional of the API config, 12 then refreshes the signed-in user's info and emits
 * Optional.EMPTY. 16 and 17 log a failed background refresh of the API and the test config.</li>
 * <li>Version step: 15 caches the server config the check loaded (ServerConfigChangedEvent), 13
 * turns an error into a value, 14 turns the result into an Optional of the upgrade to offer (empty
 * when there is none) and rethrows a failure to reach any server.</li>
 * <li>Flat-map steps after a call: 19 (set password) and 21 (bind an inviter) update the cached
 * self info to match and emit Optional.EMPTY; 24 passes the invite activity on.</li>
 * </ul>
 */
@SuppressWarnings("rawtypes")
public final class ConfigMapper implements Function, BiFunction, Consumer<Throwable> {

    public static final String TAG = "com.calvenia.datacenter.manager.ConfigMapper";

    public final Object repository;
    public final int kind;

    public ConfigMapper(int kind) {
        this(null, kind);
    }

    public ConfigMapper(Object repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public Object apply(Object first, Object second) {
        return new Pair<>(first, second);
    }

    @Override
    public Object apply(Object input) throws Exception {
        switch (kind) {
            case 7:
                return new Optional<>(((Pair) input).first);
            case 12:
                return VerifyRepository.getInstance().loggedIn
                        ? SelfRepository.getInstance().refresh() : Single.just(Optional.EMPTY);
            case 15:
                if (input instanceof ServerConfigBean) {
                    CommonRepository.getInstance().onServerConfigLoaded((ServerConfigBean) input);
                }
                return input;
            case 13:
                return input;
            case 14:
                return toUpgrade(input);
            case 19: {
                InfoBean info = SelfInfoProxy.getInstance().info;
                if (info == null) {
                    return Single.just(Optional.EMPTY);
                }
                InfoBean copy = new InfoBean(info);
                copy.setSet_password(true);
                return SelfRepository.updateSelfInfo(copy);
            }
            case 21: {
                InfoBean info = SelfInfoProxy.getInstance().info;
                if (info == null) {
                    return Single.just(Optional.EMPTY);
                }
                InfoBean copy = new InfoBean(info);
                copy.is_bind_parent = true;
                return SelfRepository.updateSelfInfo(copy);
            }
            case 24:
            default:
                return Single.just(input);
        }
    }

    /**
     * An upgrade is offered when the answer names a version other than the installed one. A
     * server that answered with an error of its own counts as "no upgrade"; failing to reach any
     * server is an error.
     */
    static Optional toUpgrade(Object input) throws Exception {
        if (input instanceof Throwable) {
            Throwable error = (Throwable) input;
            if (error instanceof ApiException && ((ApiException) error).code > 0) {
                return Optional.EMPTY;
            }
            if (error instanceof Exception) {
                throw (Exception) error;
            }
            throw new RuntimeException(error);
        }
        AndroidBean android = null;
        if (input instanceof AndroidBean) {
            android = (AndroidBean) input;
        } else if (input instanceof ServerConfigBean && ((ServerConfigBean) input).getData() != null) {
            // The version check answers with the server config, which carries the upgrade.
            android = ((ServerConfigBean) input).getData().android;
        } else if (input instanceof Optional && ((Optional) input).value instanceof AndroidBean) {
            android = (AndroidBean) ((Optional) input).value;
        }
        if (android == null || TextUtils.isEmpty(android.getVersionName())
                || android.getVersionName().equals(AppUtils.getAppVersionName())) {
            return Optional.EMPTY;
        }
        return new Optional<>(android);
    }

    @Override
    public void accept(Throwable throwable) {
        String what = kind == 17 ? "refresh test config failed" : "refresh api config failed";
        try {
            CentralHub.getService(ILogger.class).error(TAG, what, throwable);
        } catch (IllegalStateException e) {
            Log.e(TAG, what, throwable);
        }
    }
}
