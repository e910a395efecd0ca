package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;

/**
 * Posted on CommonRepository's bus when a new API config has been fetched and cached.
 */
public class ApiConfigChangedEvent {
    public final ConfigBean config;

    public ApiConfigChangedEvent(ConfigBean config) {
        this.config = config;
    }
}
