/*
 * Holds the user's messages, each with a title, content and a creation time. The list starts
 * empty, so a new instance returns an empty list rather than null.
 */
package com.calvenia.datacenter.http.modules.base.user.message.beans;

import java.util.ArrayList;
import java.util.List;

/** The user's messages. */
public class ListBean {
    public List<MessageBean> messages = new ArrayList<>();

    public List<MessageBean> getMessages() {
        return messages;
    }

    public static class MessageBean {
        public String title;
        public String content;
        public long create_time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
