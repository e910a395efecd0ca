/*
 * Keeps one lazily created, shared unread-message count whose setter raises an event for
 * subscribers.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.repository.SelfRepository;

/**
 * The number of the user's unread messages; a change is posted on SelfRepository's bus.
 */
public class MessageManager {

    public static volatile MessageManager instance;

    public volatile int unreadNum;

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                // Checked again under the lock so two threads that both passed the first check
                // still create only one instance.
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    public void setUnreadNum(int num) {
        // Setting the same value twice, such as 0 after 0, posts nothing, so subscribers see one
        // event per real change.
        if (unreadNum != num) {
            unreadNum = num;
            SelfRepository.getInstance().getEventBus().post(new MessageUnreadNumChangedEvent(num));
        }
    }
}
