package com.calvenia.datacenter.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

/**
 * The one builder every event bus of the data layer is built from, so the subscriber indexes the
 * app adds at start (VPNProvider) reach all of them.
 */
public class EventBusUtil {

    public static final EventBusBuilder builder = EventBus.builder();

    public static EventBus newBus() {
        return builder.build();
    }
}
