/*
 * Drives the settings screen reached from the Mine tab through Robolectric, against the stub
 * server's `state`, with the API config reloaded before each test by MineTestBase. Each test opens
 * the screen with openSettings, acts on one row, then checks what that row changed: visible rows,
 * a started intent or toast, stored values in AppProxy, ServiceStore or MMKV, or records in the
 * stub state. Work that ends on another thread is awaited with waitFor or idle before anything is
 * asserted.
 */
package com.calvenia.vpn.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;


import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.ui.AccessControlPackageActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.calvenia.vpn.ui.dialog.CancelAccountDialog;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.stridedrift.silver.R;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MineTestBase {

    /**
     * Taps the Mine tab's settings row and waits until the base's tracked top activity is the
     * SettingActivity it started; every test here reaches the screen this way.
     */
    private SettingActivity openSettings() throws Exception {
        click(mine.settingLayout);
        waitFor(() -> top instanceof SettingActivity);
        return (SettingActivity) top;
    }

    @Test
    public void rowsFollowTheAccountAndTheConfig() throws Exception {
        // A non-guest user is given a password by newUser, so the change-password row shows and
        // the set-password row stays hidden.
        signIn("grace", false);
        SettingActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.changePasswordLayout.getVisibility());
        assertEquals(View.GONE, settings.setPasswordLayout.getVisibility());
        assertEquals(View.GONE, settings.cancelAccountLayout.getVisibility());
        assertEquals(View.GONE, settings.uploadLogLayout.getVisibility());

        // Clearing the stub user's password hash and reloading the self info with blockingGet
        // makes the app see an account without a password; the screen then swaps to the
        // set-password row.
        Accounts.User user = state.accounts.users.values().iterator().next();
        user.passwordHash = null;
        com.calvenia.datacenter.repository.SelfRepository.getInstance().loadSelfInfo().blockingGet();
        waitFor(() -> settings.setPasswordLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.changePasswordLayout.getVisibility());
    }

    @Test
    public void batteryExemptionAsksTheSystemOrSaysItIsOff() throws Exception {
        SettingActivity settings = openSettings();
        ComponentName system = new ComponentName("com.android.settings", "com.android.settings.Battery");
        IntentFilter filter = new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(system);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(system, filter);
        click(settings.batteryLayout);
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The request names the app itself: "package:" followed by the app's package name.
        assertEquals("package:" + settings.getPackageName(), request.getDataString());

        PowerManager power = (PowerManager) settings.getSystemService(Context.POWER_SERVICE);
        // Once the power manager reports the app exempted, the same click shows the "already
        // ignored" toast instead of starting anything.
        shadowOf(power).setIgnoringBatteryOptimizations(settings.getPackageName(), true);
        click(settings.batteryLayout);
        assertEquals(settings.getString(R.string.app_setting_battery_ignored), toast());
    }

    @Test
    public void fakeIpToggleIsSaved() throws Exception {
        SettingActivity settings = openSettings();
        // The toggle may start either way; a flip from off must store "fake-ip" as the enhanced
        // mode and a flip from on must store "none".
        boolean was = settings.fakeIpToggle.checked;
        click(settings.fakeIpToggle);
        assertEquals(was ? "none" : "fake-ip", AppProxy.getInstance().appConfig.getEnhancedMode());
        assertEquals(!was, settings.fakeIpToggle.checked);
    }

    @Test
    public void accessControlModeIsSavedAndShown() throws Exception {
        SettingActivity settings = openSettings();
        click(settings.accessControlModeLayout);
        AccessControlModeDialog dialog = (AccessControlModeDialog) dialog();
        // The dialog offers three modes; row index 2 is the one expected to save DenySelected.
        assertEquals(3, dialog.adapter.getItemCount());
        // A tap on the third row, through the adapter's item listener.
        dialog.adapter.getOnItemClickListener().onItemClick(dialog.adapter, dialog.findViewById(R.id.rv_content), 2);
        // Runs the posted main-thread work, so the dialog has dismissed before isShowing is
        // checked.
        idle();
        assertFalse(dialog.isShowing());
        // A fresh ServiceStore reads the mode back from storage rather than from the screen.
        waitFor(() -> new ServiceStore(settings).getAccessControlMode() == AccessControlMode.DenySelected);
        assertEquals(settings.getString(R.string.app_setting_access_control_mode_deny_selected_apps),
                settings.accessControlModeValue.getText().toString());
    }

    @Test
    public void pickedAppsAreSavedAndOtherResultsChangeNothing() throws Exception {
        // Two packages give the picker at least two rows, so the search below has one to filter
        // out.
        install("org.example.mail", "Mail");
        install("org.example.maps", "Maps");
        SettingActivity settings = openSettings();
        click(settings.accessControlPackageLayout);
        waitFor(() -> top instanceof AccessControlPackageActivity && ((AccessControlPackageActivity) top).items.size() >= 2);
        AccessControlPackageActivity picker = (AccessControlPackageActivity) top;
        // The picker's own starting intent is kept, since receiveResult matches a result to the
        // request that started it.
        Intent started = picker.getIntent();
        // "mai" matches "Mail" but not "Maps", leaving one row.
        picker.searchInput.setText("mai");
        assertEquals(1, picker.adapter.getItemCount());
        assertEquals("Mail", ((AccessControlPackageActivity.ItemBean) picker.adapter.getItem(0)).appLabel);
        picker.adapter.getOnItemClickListener().onItemClick(picker.adapter, picker.recyclerView, 0);
        // Back finishes the picker and sets its result to the checked packages, here only
        // org.example.mail.
        picker.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList("org.example.mail"), data.getStringArrayListExtra(AccessControlPackageActivity.resultExtraKey));

        // Robolectric does not hand a finished activity's result to its caller on its own, so it
        // is delivered here by hand.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, data);
        waitFor(() -> new ServiceStore(settings).getAccessControlPackages().equals(new HashSet<>(Arrays.asList("org.example.mail"))));

        Intent other = new Intent().putStringArrayListExtra(AccessControlPackageActivity.resultExtraKey,
                new ArrayList<>(Arrays.asList("org.example.maps")));
        // A cancelled result carrying another list must leave the saved set as it was.
        shadowOf(settings).receiveResult(started, Activity.RESULT_CANCELED, other);
        idle();
        assertEquals(new HashSet<>(Arrays.asList("org.example.mail")), new ServiceStore(settings).getAccessControlPackages());
    }

    @Test
    public void clearCacheDropsTheCachedConfigAndOffersARestart() throws Exception {
        SettingActivity settings = openSettings();
        // Seeds a cached config entry in the "data_center" MMKV store, so its removal by the clear
        // can be seen.
        MMKV.mmkvWithID("data_center").putString("data_center_api_config_8", "{}");
        click(settings.clearLayout);
        // Moves the main looper's clock on by two seconds before the restart dialog is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> dialog() instanceof CommonWhiteDialog && dialog().isShowing());
        assertFalse(MMKV.mmkvWithID("data_center").contains("data_center_api_config_8"));
        assertEquals(settings.getString(R.string.app_clear_cache_success_dialog_content),
                ((CommonWhiteDialog) dialog()).contentView.getText().toString());
    }

    @Test
    public void uploadsTheLogToTheConfiguredAddress() throws Exception {
        SettingActivity settings = openSettings();
        // The upload row stays hidden until the fetched config carries upload_url; blockingGet
        // makes the app reload it from the stub at once.
        state.apiConfig.put("upload_url", server.url() + "/api/log/upload");
        CommonRepository.fetchApiConfig().blockingGet();
        waitFor(() -> settings.uploadLogLayout.getVisibility() == View.VISIBLE);
        click(settings.uploadLogLayout);
        // Confirms the upload; the wait then needs both a stub-side upload record and the success
        // dialog.
        click(((CommonWhiteDialog) dialog()).confirmButton);
        waitFor(() -> !state.mine.uploads.isEmpty() && dialog() instanceof CommonWhiteDialog && dialog().isShowing()
                && ((CommonWhiteDialog) dialog()).contentView.getText().toString()
                .equals(settings.getString(R.string.app_upload_log_success_dialog_content)));
        // The stub records each uploaded body as text; the log is expected to begin with "app: ".
        assertTrue(state.mine.uploads.get(0).startsWith("app: "));
    }

    @Test
    public void cancelAccountDeletesItAfterTheCountdown() throws Exception {
        Accounts.User user = signIn("heidi", false);
        SettingActivity settings = openSettings();
        // The row stays hidden; its click is what a visible row would do.
        click(settings.cancelAccountLayout);
        CancelAccountDialog dialog = (CancelAccountDialog) dialog();
        // The confirm button starts disabled and is enabled only after nine seconds of looper time
        // have passed.
        assertFalse(dialog.confirmCountdownButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(dialog.confirmCountdownButton.isEnabled());
        // Confirming deletes the account on the stub and signs the app out, which ends the wait
        // below.
        click(dialog.confirmCountdownButton);
        waitFor(() -> !VerifyRepository.getInstance().loggedIn);
        assertFalse(state.accounts.users.containsKey(user.id));
        assertEquals(settings.getString(R.string.app_cancel_account_success), toast());
    }

    /**
     * Registers a package with Robolectric's package manager; its non-localized label is what the
     * picker lists and searches.
     */
    private void install(String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(top.getPackageManager()).installPackage(info);
    }
}
