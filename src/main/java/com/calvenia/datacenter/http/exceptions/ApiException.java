package com.calvenia.datacenter.http.exceptions;

/**
 * A failed request as the app shows it: the server's error code and message from the response
 * envelope, or one of the app's own codes (-1 canceled, -2 network error, -3 response format
 * error, -100 anything else). Unchecked, so it can pass through RxJava functions and Kotlin code.
 */
public class ApiException extends RuntimeException {
    public final int code;

    public ApiException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
