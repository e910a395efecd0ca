package com.calvenia.datacenter.repository.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite promotion's rules as the rules dialog shows them, one row each.
 */
public class InviteActivityBean {
    public List<ContentBean> contents = new ArrayList<>();

    public static class ContentBean {
        public String name;
        public String desc;
    }
}
