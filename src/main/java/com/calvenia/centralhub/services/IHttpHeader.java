package com.calvenia.centralhub.services;

import java.util.Map;

/** The common headers every request to the app's server carries. */
public interface IHttpHeader {
    Map<String, String> getHeaders();
}
