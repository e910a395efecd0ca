/*
 * Boots the app through Host.start and checks the service registry and the launcher entry in one
 * run. The four assertSame calls require CentralHub to hand back the same singleton object each
 * implementation exposes, not an equal one. The launcher intent is then resolved from the package
 * manifest and must name SplashActivity, which is built through its full create and resume
 * lifecycle with that real intent.
 */
package com.calvenia.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.centralhub.services.IRouter;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.common.services.ToastImpl;
import com.calvenia.vpn.service.ConfigProviderImpl;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startUpRegistersServicesAndLauncherShowsSplash() throws Exception {
        Application app = Host.start();
        assertSame(RouterImpl.getInstance(), CentralHub.getService(IRouter.class));
        assertSame(ConfigProviderImpl.instance, CentralHub.getService(IConfigProvider.class));
        assertSame(ToastImpl.instance, CentralHub.getService(IToast.class));
        assertSame(InstallHelperImpl.instance, CentralHub.getService(IInstallHelper.class));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash must stay open after setup instead of finishing at once.
        assertFalse(splash.isFinishing());
        // Finding the bottom inset view shows that the layout was inflated.
        assertNotNull(splash.findViewById(com.stridedrift.silver.R.id.vw_navi));
    }
}
