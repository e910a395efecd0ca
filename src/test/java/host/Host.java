package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.calvenia.core.utils.PathUtil;
import com.calvenia.datacenter.proxy.AppProxy;
import com.github.kr328.clash.core.Clash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import stubserver.StubServer;

/**
 * The host's part that Robolectric leaves out: a phone starts the app in a new process and creates
 * the manifest's content providers (the app's start-up runs in one) before any activity; here the
 * launcher and the tests do.
 */
public class Host {
    /** The app's singletons, which a new process starts without (tests share one JVM). */
    private static final String[] SINGLETONS = ("vpn.manager.init.InitManager vpn.service.RouterImpl"
            + " datacenter.proxy.AppProxy datacenter.proxy.ServerConfigProxy datacenter.proxy.ApiConfigProxy"
            + " datacenter.proxy.TestConfigProxy datacenter.proxy.SelfInfoProxy datacenter.proxy.AccountInfoProxy"
            + " datacenter.proxy.ServersProxy datacenter.repository.CommonRepository"
            + " datacenter.repository.VerifyRepository datacenter.repository.SelfRepository"
            + " datacenter.repository.VPNRepository datacenter.manager.AccountManager datacenter.manager.LotteryManager"
            + " datacenter.manager.ServersManager vpn.manager.LoginManager vpn.manager.DialogManager"
            + " vpn.manager.notice.NoticeManager vpn.manager.NoticeDialogManager vpn.manager.clash.ClashServerManager"
            + " vpn.manager.clash.ClashConfigManager vpn.manager.clash.ClashNetManager vpn.manager.clash.ClashStateManager"
            + " vpn.manager.clash.ClashSettingManager vpn.manager.BuyVipActivityManager vpn.manager.PayManager"
            + " vpn.manager.UpgradeDialogManager vpn.manager.ServiceExceptionManager vpn.manager.LocalNotificationManager"
            + " datacenter.services.download.DownloaderImpl").split(" ");

    /** Starts the app as in a new process: no singletons kept, then the manifest's providers. */
    @SuppressWarnings("unchecked")
    public static Application start() throws Exception {
        Clash.getInstance().stop();
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.calvenia." + name);
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.set(null, null);
                }
            }
        }
        PathUtil.downloadPath = null;
        // FileProvider keeps its roots (the files folder, a new one each test) in a static cache.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }
        return app;
    }

    /** Points the app's server config address, its one setting for its server, at a stub server. */
    public static void pointAppAt(StubServer server) {
        AppProxy.getInstance().setServerConfigUrl(server.url() + "/config");
    }

    /** The next activity that the activity in front, or else the app itself, asked for; null if none. */
    public static Intent nextStarted(Activity top) {
        Intent next = shadowOf(top).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
