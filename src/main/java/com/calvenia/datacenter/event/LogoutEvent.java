package com.calvenia.datacenter.event;

/**
 * Posted on VerifyRepository's bus after the session was dropped. code: 0 the user logged out, 1
 * the token ran out, 2 to 4 quiet logouts (account switch, deletion, reset).
 */
public class LogoutEvent {
    public final int code;

    public LogoutEvent(int code) {
        this.code = code;
    }
}
