package com.calvenia.datacenter.event;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;

/**
 * Posted on CommonRepository's bus when a new server config has been loaded and cached.
 */
public class ServerConfigChangedEvent {
    public final ServerConfigBean config;

    public ServerConfigChangedEvent(ServerConfigBean config) {
        this.config = config;
    }
}
