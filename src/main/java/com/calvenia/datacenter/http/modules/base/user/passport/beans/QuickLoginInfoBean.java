package com.calvenia.datacenter.http.modules.base.user.passport.beans;

/** A signed link that opens the user's subscription page. */
public class QuickLoginInfoBean {
    public String url;

    public String getUrl() {
        return url;
    }
}
