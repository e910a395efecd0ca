/*
 * Holds the signed-in user's profile and can copy one profile into a new one. It can change the
 * name, guest flag and password flag through setters and check whether the VIP time is still
 * running.
 */
package com.calvenia.datacenter.http.modules.base.user.beans;

/** The signed-in user (/api/user/info). vip_expire_time is epoch ms. */
public class InfoBean {
    public long user_id;
    public String account;
    public String user_name;
    public boolean is_guest;
    public boolean set_password;
    public boolean is_bind_parent;
    public int billing_type;
    public int node_class;
    public long vip_expire_time;
    /** Unread messages; loadSelfInfo hands it to MessageManager. */
    public int unread_num;

    public InfoBean() {
    }

    /**
     * Copies the profile fields one by one, so later changes to the copy, such as through the
     * setters, leave the original as it was; the copy's unread_num keeps its default of 0.
     */
    public InfoBean(InfoBean other) {
        user_id = other.user_id;
        account = other.account;
        user_name = other.user_name;
        is_guest = other.is_guest;
        set_password = other.set_password;
        is_bind_parent = other.is_bind_parent;
        billing_type = other.billing_type;
        node_class = other.node_class;
        vip_expire_time = other.vip_expire_time;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public String getUser_name() {
        return user_name;
    }

    public boolean isIs_guest() {
        return is_guest;
    }

    public boolean isSet_password() {
        return set_password;
    }

    public boolean isIs_bind_parent() {
        return is_bind_parent;
    }

    public int getBilling_type() {
        return billing_type;
    }

    public int getNode_class() {
        return node_class;
    }

    /**
     * Only user_name, is_guest and set_password have setters; other fields are changed through
     * their public fields.
     */
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setIs_guest(boolean is_guest) {
        this.is_guest = is_guest;
    }

    public void setSet_password(boolean set_password) {
        this.set_password = set_password;
    }

    /**
     * VIP is valid only while the expiry lies after the current clock, for example expiry 5000
     * against now 4999 gives true, now 5000 gives false, and an expiry of 0 is always false.
     */
    public boolean isVIPValid() {
        return vip_expire_time > System.currentTimeMillis();
    }
}
