package com.calvenia.datacenter.http.modules.base.base.test.beans;

/** The test config (/api/base/test/config). */
public class ConfigBean {
}
