/*
 * Tests the Mine tab against the stub server. The header and unread badge are checked before and
 * after sign-in, and the visibility rules through direct update calls. The test also covers
 * binding an inviter, redeeming a card key, the exchange row the server refuses, and the rows that
 * open screens and the subscription link. Server state in state.mine and state.shop is set before
 * the tap that reads it. Tests read the results back from views, toasts, dialogs and the server's
 * records.
 */
package com.calvenia.vpn.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.AboutActivity;
import com.calvenia.vpn.ui.MessageActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.dialog.BindDialog;
import com.calvenia.vpn.ui.dialog.ExchangeDialog;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends MineTestBase {

    @Test
    public void headerShowsTheUserAndTheBadgeOpensTheMessages() throws Exception {
        // Signed out: the login header shows, and the name and badge are hidden.
        assertEquals(View.VISIBLE, mine.loginTopLayout.getVisibility());
        assertEquals(View.GONE, mine.usernameText.getVisibility());
        assertEquals(View.GONE, mine.unreadBadge.getVisibility());

        Accounts.User user = newUser("alice", false);
        // Two unread messages give a badge of "2" after sign-in.
        state.mine.addMessage(user.id, "Welcome", "Hello Alice");
        state.mine.addMessage(user.id, "Renewal", "Your plan renews soon");
        signIn(user);
        assertEquals("alice", mine.usernameText.getText().toString());
        // The account row prefixes the user's email with "Account: ".
        assertEquals("Account: alice@example.com", mine.accountText.getText().toString());
        assertEquals(View.GONE, mine.loginTopLayout.getVisibility());
        assertEquals("2", mine.unreadBadge.getText().toString());

        // Tapping the account row copies the email to the clipboard.
        click(mine.accountText);
        ClipboardManager clipboard = (ClipboardManager) top.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("alice@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(mine.msgIcon);
        // Opening the messages clears the badge and the server's unread count.
        waitFor(() -> top instanceof MessageActivity && ((MessageActivity) top).loaded);
        RecyclerView list = ((MessageActivity) top).rvContent;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, mine.unreadBadge.getVisibility());
        assertEquals(0, state.mine.unread(user.id));
    }

    @Test
    public void visibilityRules() throws Exception {
        // Counts above 99 show as "99+"; a count of 0 hides the badge.
        mine.updateUnreadBadge(150);
        assertEquals("99+", mine.unreadBadge.getText().toString());
        mine.updateUnreadBadge(0);
        assertEquals(View.GONE, mine.unreadBadge.getVisibility());

        AccountInfoBean account = new AccountInfoBean();
        // Billing types 1 and 9 both show the traffic row; a null account hides it.
        account.billing_type = 1;
        mine.updateTrafficVisibility(account, null);
        assertEquals(View.VISIBLE, mine.trafficLayout.getVisibility());
        account.billing_type = 9;
        mine.updateTrafficVisibility(account, null);
        assertEquals(View.VISIBLE, mine.trafficLayout.getVisibility());
        mine.updateTrafficVisibility(null, null);
        assertEquals(View.GONE, mine.trafficLayout.getVisibility());

        // With no user info, the header shows the login prompt.
        mine.updateUserInfoView(new ConfigBean(), null);
        assertEquals("Log in / Register", mine.loginTopText.getText().toString());
        InfoBean guest = new InfoBean();
        guest.is_guest = true;
        guest.account = "G-42";
        // A guest shows as "Guest " plus the account, with the register button. A non-guest hides
        // that button, and the login button reads switch account.
        mine.updateUserInfoView(null, guest);
        assertEquals("Guest G-42", mine.usernameText.getText().toString());
        assertEquals(View.VISIBLE, mine.registerButton.getVisibility());
        guest.is_guest = false;
        mine.updateUserInfoView(null, guest);
        assertEquals(View.GONE, mine.registerButton.getVisibility());
        assertEquals(mine.getString(R.string.app_mine_switch_account), mine.loginButton.getText().toString());
    }

    @Test
    public void bindsAnInviterOnce() throws Exception {
        Accounts.User inviter = newUser("carol", false);
        Accounts.User user = signIn("dave", false);
        click(mine.bindLayout);
        BindDialog bind = (BindDialog) dialog();
        // An unknown code gets the server's toast, and the dialog stays open for another try.
        bind.codeInput.setText("NO-SUCH");
        click(bind.bindButton);
        waitFor(() -> "Unknown invite code".equals(toast()));
        bind.codeInput.setText(inviter.inviteCode);
        click(bind.bindButton);
        waitFor(() -> !bind.isShowing());
        assertEquals("Inviter bound", toast());
        assertEquals(inviter.id, user.inviterId);

        // Once bound, tapping the row only toasts; no dialog opens.
        click(mine.bindLayout);
        assertEquals("You are already bound to an inviter", toast());
    }

    @Test
    public void exchangesACardKeyTheServerKnows() throws Exception {
        // The row appears only after the server's exchange check allows it.
        waitFor(() -> mine.exchangeLayout.getVisibility() == View.VISIBLE);
        signIn("erin", false);
        click(mine.exchangeLayout);
        ExchangeDialog exchange = (ExchangeDialog) dialog();
        exchange.codeInput.setText("CARD-0001");
        // The key is refused first, then added to state.shop.cardKeys and retried in the same open
        // dialog.
        click(exchange.bindButton);
        waitFor(() -> "Wrong card key".equals(toast()));

        state.shop.cardKeys.put("CARD-0001", 101L);
        click(exchange.bindButton);
        waitFor(() -> !exchange.isShowing());
        assertEquals("Card redeemed", toast());
        // Redeeming reloads the user info, which then reports valid VIP.
        waitFor(() -> SelfInfoProxy.getInstance().info.isVIPValid());
        // The key's time opens the VIP nodes when the list loads again.
        waitFor(() -> ServersManager.getInstance().loadingState != 1);
        ServersManager.getInstance().refreshServers(false);
        ServersProxy list = ServersProxy.getInstance();
        // Success is read as the third node of the first filter under the first label becoming
        // available (1).
        waitFor(() -> list.servers != null && list.servers.labels.get(0).filters.get(0).nodes.get(2).available == 1);
        // The account info the exchange reloads gives Home the plan.
        TextView home = ((MainActivity) mine.requireActivity()).homeFragment.accountStateText;
        waitFor(() -> home.getText().toString().equals(mine.getString(R.string.app_home_account_active)));
    }

    @Test
    public void exchangeRowStaysHiddenWhenTheServerRefuses() throws Exception {
        state.mine.exchangeOpen = false;
        // A new MainActivity runs the exchange check against the closed server, which answers with
        // the refusal toast, and the row stays hidden.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "Card keys cannot be exchanged".equals(toast()));
        assertEquals(View.GONE, main.mineFragment.exchangeLayout.getVisibility());
    }

    @Test
    public void rowsOpenTheirScreensAndTheSubscriptionLink() throws Exception {
        installBrowser();
        signIn("frank", false);
        click(mine.subscribeLayout);
        waitFor(() -> {
            // The subscription link goes out as a view intent, which waitFor leaves queued for
            // this check.
            Intent next = Shadows.shadowOf(top).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        String url = Shadows.shadowOf(top).getNextStartedActivity().getDataString();
        // The link is the server's subscribe page with a token query.
        assertTrue(url, url.startsWith(server.url() + "/pages/subscribe.html?token="));

        click(mine.settingLayout);
        waitFor(() -> top instanceof SettingActivity);
        // Settings became top, so top is reset to Mine's activity for the next click's start to be
        // found.
        top = mine.requireActivity();
        click(mine.aboutLayout);
        waitFor(() -> top instanceof AboutActivity);
    }
}
