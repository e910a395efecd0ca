package com.calvenia.datacenter.repository;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.base.BaseRepository;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

import io.reactivex.Single;

/**
 * The signed-in user: self info and account info, cached in their proxies. Its bus carries
 * SelfInfoChangedEvent, AccountChangedEvent and MessageUnreadNumChangedEvent.
 */
public class SelfRepository extends BaseRepository {

    public static volatile SelfRepository instance;

    public static SelfRepository getInstance() {
        if (instance == null) {
            synchronized (SelfRepository.class) {
                if (instance == null) {
                    instance = new SelfRepository();
                }
            }
        }
        return instance;
    }

    /** Replaces the cached self info and posts SelfInfoChangedEvent; emits Optional.EMPTY. */
    public static Single<Optional> updateSelfInfo(InfoBean info) {
        getInstance().onSelfInfoLoaded(info);
        return Single.just(Optional.EMPTY);
    }

    public void onSelfInfoLoaded(InfoBean info) {
        SelfInfoProxy.getInstance().update(info);
        getEventBus().post(new SelfInfoChangedEvent(info));
    }

    public void onAccountInfoLoaded(AccountInfoBean account) {
        AccountInfoProxy.getInstance().update(account);
        AccountManager.getInstance().update(account);
        getEventBus().post(new AccountChangedEvent(account));
    }

    /** Fetches the self info from the server and caches it. */
    public Single<InfoBean> loadSelfInfo() {
        return Single.defer(() -> new HttpBuilder("/api/user/info").request(InfoBean.class))
                .doOnSuccess(info -> MessageManager.getInstance().setUnreadNum(info.unread_num))
                .doOnSuccess(this::onSelfInfoLoaded);
    }

    /** Fetches the account info from the server and caches it. */
    public Single<AccountInfoBean> loadAccountInfo() {
        return Single.defer(() -> new HttpBuilder("/api/user/account/info").request(AccountInfoBean.class))
                .doOnSuccess(this::onAccountInfoLoaded);
    }

    /**
     * Reloads both after a login or a change on the server. A failed load keeps the old cache;
     * emits Optional.EMPTY either way.
     */
    public Single<Optional> refresh() {
        return Single.zip(loadSelfInfo().map(info -> Optional.EMPTY).onErrorReturnItem(Optional.EMPTY),
                loadAccountInfo().map(info -> Optional.EMPTY).onErrorReturnItem(Optional.EMPTY),
                (a, b) -> Optional.EMPTY);
    }

    /** Forgets the user after a logout. */
    public void clear() {
        onSelfInfoLoaded(null);
        onAccountInfoLoaded(null);
        MessageManager.getInstance().setUnreadNum(0);
    }
}
