package com.calvenia.datacenter.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson the app parses server responses with. Fields keep the server's snake_case names,
 * so no naming policy is set; nulls are left out of what the app writes.
 */
public final class Gsons {
    public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private Gsons() {
    }
}
