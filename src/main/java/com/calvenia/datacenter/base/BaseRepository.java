package com.calvenia.datacenter.base;

import org.greenrobot.eventbus.EventBus;

/**
 * A repository with its own event bus: screens register on the bus of each repository whose
 * events they want.
 */
public abstract class BaseRepository {

    public final EventDispatcher eventDispatcher = new EventDispatcher();

    public EventBus getEventBus() {
        return eventDispatcher.getBus();
    }
}
