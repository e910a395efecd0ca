package com.calvenia.vpn.manager.clash.http;

/**
 * A request to the Clash core's REST controller: the full URL it goes to, kept for the error
 * messages of its answer.
 */
public class HttpBuilder {
    public final String url;

    public HttpBuilder(String url) {
        this.url = url;
    }
}
