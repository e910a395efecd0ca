/*
 * Holds the wallet balance as a single double read through getBalance.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** The wallet balance. */
public class BalanceBean {
    public double balance;

    public double getBalance() {
        return balance;
    }
}
