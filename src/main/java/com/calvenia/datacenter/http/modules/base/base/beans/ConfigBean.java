/*
 * Holds the client settings read from the API config as public fields, each with a plain getter.
 * The fields are the sign-in and register switches, mail filter settings, upload and help URLs,
 * the shop switches, the withdrawal minimum, the route list and the billing type. Callers only
 * read these values; no method here changes them.
 */
package com.calvenia.datacenter.http.modules.base.base.beans;

import java.util.ArrayList;
import java.util.List;

/** The API config (/api/base/config): which sign-in and register ways are open, the shop and wallet rules. */
public class ConfigBean {
    public boolean is_email_register;
    public boolean is_phone_register;
    public boolean is_email_verify;
    public boolean is_phone_verify;
    public boolean is_invite_force;
    public boolean is_account_login;
    public boolean is_guest_register;
    public boolean is_google_login;
    public int mail_filter_mode;
    /**
     * Starts as an empty list, so a freshly built instance never returns null here, though a
     * parsed response may replace the list.
     */
    public List<String> mail_filter_list = new ArrayList<>();
    public String upload_url;
    /**
     * Starts as a ShopBean with both flags false, so getShop() on a new instance can be read
     * without a null check.
     */
    public ShopBean shop = new ShopBean();
    /**
     * A plain double with no range check, compared by callers as the lowest amount a withdrawal
     * may ask for.
     */
    public double min_withdraw_amount;
    /**
     * Starts as an empty list, like mail_filter_list.
     */
    public List<Integer> available_routes = new ArrayList<>();
    public int billing_type;
    public String common_problem_url;

    /**
     * Boolean getters use the "is" prefix in front of field names that already start with is_,
     * giving names such as isIs_email_register.
     */
    public boolean isIs_email_register() {
        return is_email_register;
    }

    public boolean isIs_phone_register() {
        return is_phone_register;
    }

    public boolean isIs_email_verify() {
        return is_email_verify;
    }

    public boolean isIs_phone_verify() {
        return is_phone_verify;
    }

    public boolean isIs_invite_force() {
        return is_invite_force;
    }

    public boolean isIs_account_login() {
        return is_account_login;
    }

    public boolean isIs_guest_register() {
        return is_guest_register;
    }

    public boolean isIs_google_login() {
        return is_google_login;
    }

    public int getMail_filter_mode() {
        return mail_filter_mode;
    }

    public List<String> getMail_filter_list() {
        return mail_filter_list;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public ShopBean getShop() {
        return shop;
    }

    public double getMin_withdraw_amount() {
        return min_withdraw_amount;
    }

    public List<Integer> getAvailable_routes() {
        return available_routes;
    }

    public int getBilling_type() {
        return billing_type;
    }

    public String getCommon_problem_url() {
        return common_problem_url;
    }

    /** Which shops are open: time plans and traffic plans. */
    public static class ShopBean {
        /**
         * Both flags default to false, so a shop the response leaves out counts as closed.
         */
        public boolean time;
        public boolean traffic;

        public boolean isTime() {
            return time;
        }

        public boolean isTraffic() {
            return traffic;
        }
    }
}
