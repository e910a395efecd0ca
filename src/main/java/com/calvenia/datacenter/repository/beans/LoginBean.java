package com.calvenia.datacenter.repository.beans;

/**
 * What every login and registration call answers: the session token the app then sends with each
 * request.
 */
public class LoginBean {
    public String token;
    public long user_id;
    /** True when the call created the account. */
    public boolean is_new;

    public String getToken() {
        return token;
    }

    public long getUser_id() {
        return user_id;
    }

    public boolean isIs_new() {
        return is_new;
    }
}
