package com.calvenia.datacenter.base;

import com.calvenia.datacenter.utils.EventBusUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * One event bus of the data layer. The bus is built on first use, after the app has added its
 * subscriber indexes to EventBusUtil.builder.
 */
public class EventDispatcher {

    private volatile EventBus bus;

    public EventBus getBus() {
        if (bus == null) {
            synchronized (this) {
                if (bus == null) {
                    bus = EventBusUtil.newBus();
                }
            }
        }
        return bus;
    }

    public void post(Object event) {
        getBus().post(event);
    }
}
