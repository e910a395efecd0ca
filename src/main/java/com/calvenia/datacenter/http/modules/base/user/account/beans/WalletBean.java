package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** The withdrawal wallet; the address is empty until one is set. */
public class WalletBean {
    public String wallet_address;

    public String getWallet_address() {
        return wallet_address;
    }
}
