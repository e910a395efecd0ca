package com.calvenia.datacenter.http.modules.base.user.passport.h5.beans;

/** Credentials for a web page that needs the user signed in. */
public class CredentialsBean {
    public String credentials;

    public String getCredentials() {
        return credentials;
    }
}
