package com.calvenia.datacenter.http.modules.base.user.beans;

/** A guest account bound to an account and password. */
public class BindAccountBean {
}
