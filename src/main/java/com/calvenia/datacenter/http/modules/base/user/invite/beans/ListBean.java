/*
 * Holds one page of the users this user invited, each with an id, an account and a registration
 * time.
 */
package com.calvenia.datacenter.http.modules.base.user.invite.beans;

import java.util.ArrayList;
import java.util.List;

/** A page of the users this user invited. */
public class ListBean {
    public List<UserBean> list = new ArrayList<>();

    public List<UserBean> getList() {
        return list;
    }

    public static class UserBean {
        public long id;
        public String account;
        /**
         * The registration time as a long, read through getRegister_time.
         */
        public long register_time;

        public long getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public long getRegister_time() {
            return register_time;
        }
    }
}
