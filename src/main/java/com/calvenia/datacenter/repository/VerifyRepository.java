package com.calvenia.datacenter.repository;

import android.text.TextUtils;

import com.calvenia.datacenter.base.BaseRepository;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.ProxyStore;
import com.calvenia.datacenter.repository.beans.LoginBean;

import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;

/**
 * The session: login, registration and logout, and the token the app sends with each request
 * (kept across restarts). Its bus carries LoginEvent and LogoutEvent.
 */
public class VerifyRepository extends BaseRepository {

    public static final String KEY_TOKEN = "token";
    /** The request header that carries the token (set by the app's IHttpHeader). */
    public static final String HEADER_TOKEN = "X-Token";

    public static volatile VerifyRepository instance;

    public volatile String token;
    public volatile boolean loggedIn;
    public final ApiClient apiClient = new ApiClient();

    public static VerifyRepository getInstance() {
        if (instance == null) {
            synchronized (VerifyRepository.class) {
                if (instance == null) {
                    instance = new VerifyRepository();
                }
            }
        }
        return instance;
    }

    public VerifyRepository() {
        token = ProxyStore.store().getString(KEY_TOKEN, null);
        loggedIn = !TextUtils.isEmpty(token);
    }

    /**
     * Stores the session a login or registration answered, posts LoginEvent and reloads the
     * user's info and the server list (which nodes are locked is the user's) in the background.
     * The same session handed in again changes nothing.
     */
    public void login(LoginBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getToken())) {
            throw new ApiException("No token in the login answer", -3, null);
        }
        if (loggedIn && bean.getToken().equals(token)) {
            return;
        }
        token = bean.getToken();
        loggedIn = true;
        ProxyStore.store().putString(KEY_TOKEN, token);
        getEventBus().post(new LoginEvent());
        SelfRepository.getInstance().refresh().subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        ServersManager.getInstance().refreshServers(false);
    }

    /** Drops the session (see LogoutEvent for the codes). Nothing happens when nobody is in. */
    public void logout(int code) {
        if (!loggedIn) {
            return;
        }
        token = null;
        loggedIn = false;
        ProxyStore.store().removeValueForKey(KEY_TOKEN);
        SelfRepository.getInstance().clear();
        ServersManager.getInstance().refreshServers(false);
        getEventBus().post(new LogoutEvent(code));
    }

    /** Runs login and registration calls; a successful answer is stored as the session. */
    public final class ApiClient {
        public Single<LoginBean> request(ApiRequest request) {
            return request.single().doOnSuccess(VerifyRepository.this::login);
        }
    }
}
