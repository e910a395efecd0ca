package com.calvenia.datacenter.event;

/**
 * Posted on VPNRepository's bus when the server list's loading state changes: 1 loading, 2 loaded,
 * 3 failed.
 */
public class ServersLoadingStateChangedEvent {
    public final int state;

    public ServersLoadingStateChangedEvent(int state) {
        this.state = state;
    }
}
