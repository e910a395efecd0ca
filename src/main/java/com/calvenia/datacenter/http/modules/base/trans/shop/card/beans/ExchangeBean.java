package com.calvenia.datacenter.http.modules.base.trans.shop.card.beans;

/** A redeemed card key. */
public class ExchangeBean {
}
