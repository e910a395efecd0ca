package com.calvenia.vpn.manager.clash;

/**
 * Shapes of the Clash core's REST (external controller) answers the app reads.
 */
public final class ClashRestApi {
    private ClashRestApi() {
    }

    /** Answer of GET /proxies/{name}/delay: the delay in ms, or a message when the test failed. */
    public static class DelayResBean {
        public int delay;
        public String message;
    }
}
