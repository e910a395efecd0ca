package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.base.BaseRepository;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.proxy.AppProxy;

/**
 * The VPN's settings (DNS enhanced mode, route type) and the server list's loading state. Its
 * bus carries EnhancedModeChangedEvent, RouteChangedEvent and ServersLoadingStateChangedEvent.
 */
public class VPNRepository extends BaseRepository {

    public static final String DEFAULT_ENHANCED_MODE = "fake-ip";

    public static volatile VPNRepository instance;

    public static VPNRepository getInstance() {
        if (instance == null) {
            synchronized (VPNRepository.class) {
                if (instance == null) {
                    instance = new VPNRepository();
                }
            }
        }
        return instance;
    }

    public VPNRepository() {
        // A saved mode change reaches the screens as an event on this bus.
        AppProxy.getInstance().listener = mode -> getEventBus().post(new EnhancedModeChangedEvent(mode));
    }

    /** On: "fake-ip", off: "none". An unchanged mode is neither saved nor announced. */
    public void setFakeIp(boolean on) {
        setEnhancedMode(on ? "fake-ip" : "none");
    }

    public void setEnhancedMode(String mode) {
        AppProxy proxy = AppProxy.getInstance();
        if (!proxy.appConfig.getEnhancedMode().equals(mode)) {
            proxy.appConfig.setEnhancedMode(mode);
            proxy.save();
            if (proxy.listener != null) {
                proxy.listener.onEnhancedModeChanged(mode);
            }
        }
    }

    /** The route type in use: 0 routes out, any other value in. */
    public static int getRouteMode() {
        return AppProxy.getInstance().appConfig.getRouteType();
    }

    public void setRouteType(int routeType) {
        AppProxy proxy = AppProxy.getInstance();
        if (proxy.appConfig.getRouteType() != routeType) {
            proxy.appConfig.setRouteType(routeType);
            proxy.save();
            getEventBus().post(new RouteChangedEvent(routeType));
        }
    }

    /** Puts the VPN settings back to their defaults, announcing each one that changes. */
    public void reset() {
        setRouteType(0);
        setEnhancedMode(DEFAULT_ENHANCED_MODE);
    }

    public void onServersLoadingStateChanged(int state) {
        getEventBus().post(new ServersLoadingStateChangedEvent(state));
    }
}
