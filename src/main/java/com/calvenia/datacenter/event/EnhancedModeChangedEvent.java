package com.calvenia.datacenter.event;

/**
 * Posted on VPNRepository's bus when the DNS enhanced mode ("fake-ip" or "none") changes.
 */
public class EnhancedModeChangedEvent {
    public final String enhancedMode;

    public EnhancedModeChangedEvent(String enhancedMode) {
        this.enhancedMode = enhancedMode;
    }
}
