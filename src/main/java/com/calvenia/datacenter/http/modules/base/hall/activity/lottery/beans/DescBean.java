package com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans;

/** The lottery's rules text. */
public class DescBean {
    public String desc;

    public String getDesc() {
        return desc;
    }
}
