package com.calvenia.datacenter.http.modules.base.user.invite.beans;

/** The user's invite code and link. */
public class InfoBean {
    public String invite_code;

    public String getInvite_code() {
        return invite_code;
    }
}
