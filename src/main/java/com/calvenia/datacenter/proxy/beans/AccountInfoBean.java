package com.calvenia.datacenter.proxy.beans;

/**
 * The signed-in user's account, as /api/user/account/info answers it. billing_type: 0 time based,
 * 1 and 2 traffic based.
 */
public class AccountInfoBean {
    public int billing_type;
    public double balance;
    /** Wall-clock ms until which the plan is valid; 0 none. */
    public long expire_time;
    public long traffic_left;

    public int getBilling_type() {
        return billing_type;
    }

    public double getBalance() {
        return balance;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public long getTraffic_left() {
        return traffic_left;
    }
}
