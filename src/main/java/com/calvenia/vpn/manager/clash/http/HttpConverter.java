package com.calvenia.vpn.manager.clash.http;

/**
 * Turns the text of a Clash REST answer into its bean.
 */
public interface HttpConverter {
    Object convert(String body) throws Exception;
}
