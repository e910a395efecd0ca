/*
 * Drives the Home tab's connect button against the stub server set up by HomeTestBase, and checks
 * the Clash core and the state text after each step. One test covers a plain connect, a trip to
 * another tab and back, and a disconnect. One checks that a stored VIP choice is passed over until
 * the signed-in user is made VIP on the server and the list is reloaded. One checks that a profile
 * answer without rules leaves the VPN off and shows a toast.
 */
package com.calvenia.vpn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.github.kr328.clash.core.Clash;
import com.stridedrift.silver.R;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class HomeConnectTest extends HomeTestBase {
    @Test
    public void switchConnectsToTheSelectedServerAndDisconnects() throws Exception {
        // The selected server shows with its delay, measured against its loopback port.
        waitFor(() -> text(home.serverText).endsWith(" ms"));
        // Read before connecting, so that the check after the connect can compare it with the node
        // the "Proxy" group has in use.
        String selected = ClashServerManager.getInstance().getSelected().second.id;

        click(home.connectButton);
        // Checked right after the tap, before the looper runs, so the in-between state can still
        // be seen.
        assertEquals(app.getString(R.string.app_home_state_connecting), text(home.stateText));
        waitFor(() -> text(home.stateText).equals(app.getString(R.string.app_home_state_connected)));
        assertTrue(Clash.getInstance().isRunning());
        assertEquals(selected, Clash.getInstance().getGroup("Proxy").getNow());

        // Leaving the tab and coming back keeps the state.
        click(main.mineTab);
        click(main.homeTab);
        assertEquals(app.getString(R.string.app_home_state_connected), text(home.stateText));
        assertEquals(app.getString(R.string.app_home_disconnect), text(home.connectButton));

        click(home.connectButton);
        waitFor(() -> text(home.stateText).equals(app.getString(R.string.app_home_state_disconnected)));
        assertFalse(Clash.getInstance().isRunning());
    }

    @Test
    public void vipServerIsOnlyUsedByAVipAccount() throws Exception {
        // A VIP server chosen earlier is not used without VIP: neither selected nor in the profile.
        MMKV.mmkvWithID("app").putString(ClashServerManager.KEY_SELECTED_LABEL, "standard");
        // Both keys are written before getSelected, which reads the stored choice; the VIP node
        // jp1 must still be passed over.
        MMKV.mmkvWithID("app").putString(ClashServerManager.KEY_SELECTED_NODE, "jp1");
        assertNotEquals("jp1", ClashServerManager.getInstance().getSelected().second.id);
        click(home.connectButton);
        // Connected once the button is enabled again: a tap before that would start again.
        waitFor(() -> Clash.getInstance().isRunning() && !home.switching);
        // The VIP node is missing from the running profile too, not only from the selection.
        assertNull(Clash.getInstance().getProxy("jp1"));
        click(home.connectButton);
        waitFor(() -> !Clash.getInstance().isRunning());

        Accounts.User user = signIn();
        // The sign-in reloads the list; that load ends before the user gets VIP and reloads it.
        waitFor(() -> ServersManager.getInstance().loadingState != 1);
        // The stub server's threads read this state, so it is changed under its lock.
        synchronized (server.state) {
            server.state.serverList.vipUsers.add(user.id);
        }
        ServersManager.getInstance().refreshServers(false);
        // Only after that reload does the stored choice jp1 become the selection.
        waitFor(() -> "jp1".equals(ClashServerManager.getInstance().getSelected().second.id));
        click(home.connectButton);
        waitFor(() -> Clash.getInstance().isRunning());
        assertEquals("jp1", Clash.getInstance().getGroup("Proxy").getNow());
    }

    @Test
    public void profileWithoutRulesIsRefused() throws Exception {
        server.state.home.profileRules = false;
        click(home.connectButton);
        waitFor(() -> !home.switching);
        assertFalse(Clash.getInstance().isRunning());
        assertEquals(app.getString(R.string.app_home_state_disconnected), text(home.stateText));
        // The error toast names the endpoint whose answer was refused.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/api/hall/clash/profile"));
    }
}
