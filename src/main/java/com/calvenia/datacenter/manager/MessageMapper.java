package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;

import io.reactivex.functions.Function;

/**
 * Passes the loaded message list through; once the user has the list in front of them no message
 * is unread any more.
 */
public final class MessageMapper implements Function<ListBean, ListBean> {

    public final MessageManager manager;

    public MessageMapper(MessageManager manager) {
        this.manager = manager;
    }

    @Override
    public ListBean apply(ListBean list) {
        manager.setUnreadNum(0);
        return list;
    }
}
