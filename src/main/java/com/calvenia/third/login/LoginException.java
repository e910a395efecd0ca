package com.calvenia.third.login;

/** A third-party sign-in did not give an account (none on the device, not set up, or refused). */
public class LoginException extends Exception {
    public LoginException() {
        super();
    }

    public LoginException(String message) {
        super(message);
    }
}
