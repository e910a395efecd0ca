/*
 * Holds the invite promotion as a status flag plus a list of rule entries, each a name and a
 * description.
 */
package com.calvenia.datacenter.http.modules.base.hall.activity.beans;

import java.util.ArrayList;
import java.util.List;

/** The invite promotion (hall activity 7): whether it runs and its rules. */
public class InviteActivityBean {
    public boolean status;
    public List<ContentBean> content = new ArrayList<>();

    public boolean isStatus() {
        return status;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    /**
     * One rule of the promotion, given as a title-like name and its description text, both read
     * through getters.
     */
    public static class ContentBean {
        public String name;
        public String desc;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }
}
