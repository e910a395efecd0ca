package com.calvenia.datacenter.event;

/**
 * Posted on VPNRepository's bus when the route type changes (0 out, other values in).
 */
public class RouteChangedEvent {
    public final int routeType;

    public RouteChangedEvent(int routeType) {
        this.routeType = routeType;
    }
}
