package com.calvenia.datacenter.http.modules.base.user.passport.beans;

/** A password reset by SMS code. */
public class FindPasswordByPhoneBean {
}
