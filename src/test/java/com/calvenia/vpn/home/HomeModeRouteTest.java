/*
 * Checks the Home tab's two pickers, proxy mode and route, against a VPN connected through the
 * stub server. A mode pick applies at once to the running core, is saved, and shows in the mode
 * text. Picking a route other than the one in use first asks through a confirm dialog; only
 * confirm sends it to the server and brings the VPN back up.
 */
package com.calvenia.vpn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ProxyModeDialog;
import com.calvenia.vpn.ui.dialog.RouteDialog;
import com.calvenia.vpn.ui.main.HomeFragment;
import com.github.kr328.clash.core.Clash;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeModeRouteTest extends HomeTestBase {
    /**
     * Also waits for switching to end, so the next tap on the button or a picker meets a settled
     * connection.
     */
    private void connect() throws Exception {
        click(home.connectButton);
        waitFor(() -> Clash.getInstance().isRunning() && !home.switching);
    }

    @Test
    public void modePickIsSavedAndAppliedToTheRunningVpn() throws Exception {
        signIn();
        connect();
        // rule is the mode in use before any pick.
        assertEquals("rule", Clash.getInstance().getMode());

        click(home.modeLayout);
        ProxyModeDialog dialog = dialog(ProxyModeDialog.class);
        // The rows come in the order rule, then global.
        ProxyModeDialog.ItemBean rule = (ProxyModeDialog.ItemBean) dialog.adapter.getData().get(0);
        ProxyModeDialog.ItemBean global = (ProxyModeDialog.ItemBean) dialog.adapter.getData().get(1);
        assertEquals(app.getString(R.string.app_proxy_mode_dialog_rule_intro), rule.intro);
        assertEquals(app.getString(R.string.app_proxy_mode_dialog_global_intro), global.intro);
        assertTrue(rule.selected);

        clickRow(dialog, 1);
        // The running VPN takes the new mode and is running again afterwards.
        waitFor(() -> "global".equals(Clash.getInstance().getMode()) && Clash.getInstance().isRunning());
        assertFalse(dialog.isShowing());
        // The pick is saved too, as read back through HomeFragment.getProxyMode.
        assertEquals("global", HomeFragment.getProxyMode(app));
        assertEquals(app.getString(R.string.app_home_mode_global), text(home.modeText));
    }

    @Test
    public void routePickAsksFirstAndIsAppliedWhenConfirmed() throws Exception {
        connect();
        // The stub's record of the last route starts at 0.
        assertEquals(0, server.state.home.lastRoute);
        click(home.routeLayout);
        RouteDialog dialog = dialog(RouteDialog.class);
        assertEquals(2, dialog.adapter.getData().size());

        // The route in use closes the picker with no question.
        clickRow(dialog, 0);
        waitFor(() -> !dialog.isShowing());
        assertNull(latest(CommonWhiteDialog.class));

        // Another one asks; cancelled, nothing changes.
        click(home.routeLayout);
        clickRow(dialog(RouteDialog.class), 1);
        CommonWhiteDialog ask = dialog(CommonWhiteDialog.class);
        click(ask.cancelButton);
        // Cancel leaves the saved route at 0.
        assertEquals(0, VPNRepository.getRouteMode());

        click(home.routeLayout);
        clickRow(dialog(RouteDialog.class), 1);
        click(dialog(CommonWhiteDialog.class).confirmButton);
        // Confirming sends route 1 to the stub, and the VPN ends up running again.
        waitFor(() -> server.state.home.lastRoute == 1 && Clash.getInstance().isRunning());
        assertEquals(1, VPNRepository.getRouteMode());
        assertEquals(app.getString(R.string.app_home_route_in), text(home.routeText));
    }
}
