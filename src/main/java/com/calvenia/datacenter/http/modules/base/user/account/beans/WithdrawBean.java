package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** A submitted withdrawal. */
public class WithdrawBean {
}
