package com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans;

/** A lottery draw's result: what was won. */
public class StartBean {
    public String desc;

    public String getDesc() {
        return desc;
    }
}
