package com.calvenia.datacenter.http.modules.base.user.beans;

/** A changed password. */
public class UpdatePasswordBean {
}
