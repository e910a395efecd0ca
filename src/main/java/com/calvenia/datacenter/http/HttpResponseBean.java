package com.calvenia.datacenter.http;

/**
 * The server's envelope around every API answer: {"code": 0, "msg": "ok", "data": {...}}. A code
 * other than 0 is an error whose message is msg.
 */
public class HttpResponseBean<T> {
    public static final int CODE_OK = 0;
    /** The server no longer knows the session's token. */
    public static final int CODE_AUTH = 401;

    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == CODE_OK;
    }
}
