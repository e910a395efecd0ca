package com.calvenia.datacenter.event;

import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

/**
 * Posted on SelfRepository's bus when the cached account info changes; accountInfo may be null
 * (logged out).
 */
public class AccountChangedEvent {
    public final AccountInfoBean accountInfo;

    public AccountChangedEvent(AccountInfoBean accountInfo) {
        this.accountInfo = accountInfo;
    }
}
