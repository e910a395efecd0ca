package com.calvenia.datacenter.http.modules.base.user.beans;

/** A password set on an account that had none. */
public class SetPasswordBean {
}
