package com.calvenia.datacenter.http.modules.base.user.invite.beans;

/** The inviter bound by code. */
public class BindBean {
}
