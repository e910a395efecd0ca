/*
 * Tests the invite screen and its two detail lists, plus the promotion rules dialog, on top of
 * WalletTestBase. The first test creates a friend account invited by the user and books one rebate
 * in the stub wallet. It then opens the screens in turn and checks the copied code, the
 * saved-poster toast and one row per list. The second test sets a promotion and checks that the
 * rules view shows and that its dialog lists the rule.
 */
package com.calvenia.vpn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.RebateDetailActivity;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class InviteTest extends WalletTestBase {
    @Test
    public void inviteScreenCopiesTheCodeSavesThePosterAndListsInvitesAndRebates() throws Exception {
        Accounts.User friend = server.state.accounts.create();
        friend.email = "friend@example.com";
        // Linking the friend to the user is what puts the friend in the user's invite list.
        friend.inviterId = user.id;
        // A 20 amount at rate 0.15 gives 20 × 0.15 = 3.00, which the rebate row shows as 20.00,
        // 3.00 and 15.
        wallet.rebate(user, friend, 20, 0.15);
        InviteActivity screen = open(R.id.ll_invite, InviteActivity.class);
        waitFor(() -> screen.findViewById(R.id.tv_invite_code) != null);
        assertEquals(user.inviteCode, ((TextView) screen.findViewById(R.id.tv_invite_code)).getText().toString());
        // With no promotion set, the rule entry stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_rule).getVisibility());

        // Copying puts the invite code as the first item of the primary clip.
        tap(screen.findViewById(R.id.btn_copy));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(screen.findViewById(R.id.btn_share));
        String saved = screen.getString(R.string.app_common_save_success);
        // Sharing saves the poster, and the save-success toast marks that the picture is done.
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The poster, drawn off screen for its picture, is gone again.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fl_content)).getChildCount());

        InviteDetailActivity invited = open(R.id.tv_invite_detail, InviteDetailActivity.class);
        waitFor(() -> itemCount(invited.recyclerView) == 1);
        assertTrue(row(invited.recyclerView, 0), row(invited.recyclerView, 0).contains("friend@example.com"));

        // Going back returns to the invite screen, where the rebate detail link is tapped next.
        back(screen);
        RebateDetailActivity rebates = open(R.id.tv_rebate_detail, RebateDetailActivity.class);
        waitFor(() -> itemCount(rebates.recyclerView) == 1);
        // One row holds the friend's email, the 20.00 amount, the 3.00 rebate and the 15 rate, in
        // that order.
        assertTrue(row(rebates.recyclerView, 0), row(rebates.recyclerView, 0).matches(".*friend@example.com.*20\\.00.*3\\.00.*15.*"));
    }

    @Test
    public void promotionForTheUsersShopShowsItsRules() throws Exception {
        // One promotion under the key "traffic" with one rule, which makes the rule entry appear.
        wallet.promotions.put("traffic", Map.of("Invite 3 friends", "1 day of VIP"));
        InviteActivity screen = open(R.id.ll_invite, InviteActivity.class);
        // The rule view must both exist and be shown before it can be tapped.
        waitFor(() -> screen.findViewById(R.id.tv_rule) != null && screen.findViewById(R.id.tv_rule).isShown());
        tap(screen.findViewById(R.id.tv_rule));
        InviteActivityRuleDialog dialog = (InviteActivityRuleDialog) ShadowDialog.getLatestDialog();
        // The dialog's description includes the user's invite code.
        assertTrue(dialog.descView.getText().toString().contains(user.inviteCode));
        // Each rule row shows its name and reward joined by " | ".
        assertEquals("Invite 3 friends | 1 day of VIP", row(dialog.contentList, 0));
        tap(dialog.confirmButton);
        // Confirm closes the dialog.
        assertFalse(dialog.isShowing());
        assertNotNull(screen);
    }
}
