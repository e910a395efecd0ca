package com.calvenia.datacenter.event;

/**
 * Posted on VerifyRepository's bus after a login or registration has stored its token.
 */
public class LoginEvent {
}
