package com.calvenia.vpn;

/**
 * This app's entry in DataCenter's module list: it marks the VPN app as the data layer's host.
 * The data layer asks nothing of it beyond being listed.
 */
public class VpnModule {
    public static VpnModule instance;
}
