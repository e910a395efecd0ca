package host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.calvenia.datacenter.proxy.AppProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The host's part that Robolectric leaves out: a phone creates the manifest's content providers
 * (the app's start-up runs in one) before any activity; here the launcher and the tests do.
 */
public class Host {
    /** Creates the manifest's providers, as the system does when the app's process starts. */
    @SuppressWarnings("unchecked")
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                // The manifest's own entry, so a FileProvider's grantUriPermissions and meta-data count.
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }
        return app;
    }

    /** Points the app's server config address, its one setting for its server, at a stub server. */
    public static void pointAppAt(StubServer server) {
        AppProxy.getInstance().setServerConfigUrl(server.url() + "/config");
    }
}
