package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

/**
 * Caches the signed-in user's account (/api/user/account/info); null while nobody is signed in.
 */
public class AccountInfoProxy {

    public static final String KEY = "account_info";

    public static volatile AccountInfoProxy instance;

    public AccountInfoBean accountInfo;

    public static AccountInfoProxy getInstance() {
        if (instance == null) {
            synchronized (AccountInfoProxy.class) {
                if (instance == null) {
                    instance = new AccountInfoProxy();
                }
            }
        }
        return instance;
    }

    public AccountInfoProxy() {
        accountInfo = ProxyStore.load(KEY, AccountInfoBean.class);
    }

    /** A null value clears the cache. */
    public synchronized void update(AccountInfoBean value) {
        accountInfo = value;
        ProxyStore.save(KEY, value);
    }
}
