package com.calvenia.datacenter.repository;

import android.app.Activity;
import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.datacenter.base.BaseRepository;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;

import java.util.HashMap;

import io.reactivex.Single;

/**
 * App-wide data: the server, API and test configs, verification codes, privacy consent and the
 * statement time. Its bus carries ApiConfigChangedEvent, ServerConfigChangedEvent,
 * PrivacyAgreedEvent, NeedUpgradeEvent and ServiceExceptionEvent.
 */
public class CommonRepository extends BaseRepository {

    public static volatile CommonRepository instance;

    /** Wall-clock ms of the last time the app came to the foreground. */
    public volatile long lastShownTime;
    private int startedActivities;

    public static CommonRepository getInstance() {
        if (instance == null) {
            synchronized (CommonRepository.class) {
                if (instance == null) {
                    instance = new CommonRepository();
                }
            }
        }
        return instance;
    }

    public CommonRepository() {
        lastShownTime = currentTime();
        Application app = Utils.getApp();
        if (app != null) {
            app.registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    /** Fetches the API config, caches it and posts ApiConfigChangedEvent. */
    public static Single<ConfigBean> fetchApiConfig() {
        return Single.defer(() -> new HttpBuilder("/api/base/config").request(ConfigBean.class))
                .doOnSuccess(config -> getInstance().onApiConfigLoaded(config));
    }

    /** Fetches the test config and caches it. */
    public static Single<com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean> fetchTestConfig() {
        return Single.defer(() -> new HttpBuilder("/api/base/test/config")
                .request(com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean.class))
                .doOnSuccess(config -> TestConfigProxy.getInstance().update(config));
    }

    public void onApiConfigLoaded(ConfigBean config) {
        ApiConfigProxy.getInstance().update(config);
        getEventBus().post(new ApiConfigChangedEvent(config));
    }

    public void onServerConfigLoaded(ServerConfigBean config) {
        ServerConfigProxy.getInstance().update(config);
        getEventBus().post(new ServerConfigChangedEvent(ServerConfigProxy.getInstance().config));
    }

    /** Sends a verification code by mail; emits Optional.EMPTY once the server has sent it. */
    public Single<Optional> sendEmailCode(String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        HttpBuilder builder = new HttpBuilder("/api/user/passport/sendEmailCode");
        builder.params = params;
        return Single.defer(() -> builder.submit(Object.class));
    }

    /** Sends a verification code by SMS; emits Optional.EMPTY once the server has sent it. */
    public Single<Optional> sendPhoneCode(String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        HttpBuilder builder = new HttpBuilder("/api/user/passport/sendPhoneCode");
        builder.params = params;
        return Single.defer(() -> builder.submit(Object.class));
    }

    /**
     * The privacy question is settled: either no check is needed or the user agreed. Consent is
     * saved, and PrivacyAgreedEvent is posted the first time, so the steps waiting on it run.
     */
    public void onPrivacyChecked() {
        AppProxy proxy = AppProxy.getInstance();
        if (!proxy.appConfig.isPrivacyAgreed()) {
            proxy.appConfig.setPrivacyAgreed(true);
            proxy.save();
            getEventBus().post(new PrivacyAgreedEvent());
        }
    }

    /** The statement dialog was confirmed: it is not shown again on the same day. */
    public void onStatementShown() {
        AppProxy proxy = AppProxy.getInstance();
        proxy.appConfig.setLastShowStatementTime(currentTime());
        proxy.save();
    }

    /** Counts started activities; the app is shown again when the count leaves zero. */
    private final class ForegroundTracker extends AppUtils.LifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                lastShownTime = currentTime();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
        }
    }
}
