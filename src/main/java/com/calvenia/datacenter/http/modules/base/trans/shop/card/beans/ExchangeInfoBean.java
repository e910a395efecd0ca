package com.calvenia.datacenter.http.modules.base.trans.shop.card.beans;

/** Whether card keys can be redeemed. */
public class ExchangeInfoBean {
}
