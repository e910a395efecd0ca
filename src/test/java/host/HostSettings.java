package host;

import com.calvenia.datacenter.proxy.AppProxy;

import stubserver.StubServer;

/** Points the app's settings at a stub server started for this run. */
public class HostSettings {
    public static void pointAppAt(StubServer server) {
        // The server config address is the app's one setting for its server; the API address
        // follows from it.
        AppProxy.getInstance().setServerConfigUrl(server.url() + "/config");
    }
}
