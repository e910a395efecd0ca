package com.calvenia.datacenter.event;

/**
 * Posted on SelfRepository's bus when the number of unread messages changes.
 */
public class MessageUnreadNumChangedEvent {
    public final int unreadNum;

    public MessageUnreadNumChangedEvent(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
