package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

/**
 * Whether the signed-in account can use the service now: a time plan that has not expired, or a
 * traffic plan with traffic left.
 */
public class AccountManager {

    public static volatile AccountManager instance;

    public volatile boolean active;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                    instance.update(AccountInfoProxy.getInstance().accountInfo);
                }
            }
        }
        return instance;
    }

    public void update(AccountInfoBean account) {
        if (account == null) {
            active = false;
        } else if (account.getBilling_type() == 0) {
            active = account.getExpire_time() > System.currentTimeMillis();
        } else {
            active = account.getTraffic_left() > 0;
        }
    }
}
