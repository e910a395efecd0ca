package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/**
 * Posted on SelfRepository's bus when the cached self info changes; info is null after logout.
 */
public class SelfInfoChangedEvent {
    public final InfoBean info;

    public SelfInfoChangedEvent(InfoBean info) {
        this.info = info;
    }
}
