/*
 * Drives the wallet screens by taps, with the stub server's wallet as their data. The tests cover
 * the balance on the wallet screen and its detail list, the withdraw form's checks and confirm
 * dialog, the order list's state labels, colours and trade-number copy, and a retry after a failed
 * wallet load. Each test starts from the Mine tab that WalletTestBase opens. It lets the main
 * looper run through waitFor, and checks both what the screens show and the server's orders,
 * balance and saved addresses.
 */
package com.calvenia.vpn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvenia.vpn.ui.BalanceDetailActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.calvenia.vpn.ui.WithdrawActivity;
import com.calvenia.vpn.ui.WithdrawOrderActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wallet;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends WalletTestBase {
    @Test
    public void walletShowsBalanceOnEachResumeAndOpensDetailsAndWithdraw() throws Exception {
        // The credit of 12.5 must show with two decimals, as "12.50".
        wallet.credit(user.id, 12.5, "Top up");
        WalletActivity screen = open(R.id.ll_wallet, WalletActivity.class);
        waitFor(() -> "12.50".contentEquals(screen.balanceView.getText()));
        assertEquals(View.VISIBLE, screen.balancePrefixView.getVisibility());

        // The fee is booked after the wallet screen has shown its balance, so the wallet shows
        // 10.25 (12.5 - 2.25) only if it asks again when it resumes.
        wallet.credit(user.id, -2.25, "Fee");
        BalanceDetailActivity detail = open(R.id.tv_detail, BalanceDetailActivity.class);
        waitFor(() -> itemCount(detail.recyclerView) == 2);
        // A row joins its visible texts: the label, a time with seconds, then the signed amount.
        // The newer fee is row 0.
        assertTrue(row(detail.recyclerView, 0), row(detail.recyclerView, 0).matches("Fee \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| -2\\.25"));
        // The colour is checked on a negative amount; the positive row below is shown with a
        // leading "+".
        assertEquals(0xFFFF3415, ((TextView) rowView(detail.recyclerView, 0).findViewById(R.id.tv_amount)).getCurrentTextColor());
        assertTrue(row(detail.recyclerView, 1).endsWith("+12.50"));

        // Back on the wallet: the balance is asked for again.
        back(screen);
        waitFor(() -> "10.25".contentEquals(screen.balanceView.getText()));
        open(R.id.btn_withdraw, WithdrawActivity.class);
    }

    @Test
    public void withdrawChecksInOrderThenSendsWhatTheDialogShows() throws Exception {
        wallet.credit(user.id, 50, "Top up");
        open(R.id.ll_wallet, WalletActivity.class);
        WithdrawActivity screen = open(R.id.btn_withdraw, WithdrawActivity.class);
        // The tip names the 10.00 minimum that the 9.99 case below must be refused for.
        assertEquals(screen.getString(R.string.app_withdraw_tips).replace("%s", "10.00"), screen.tipView.getText().toString());
        // Each row holds an amount, an address and the toast it must raise. Each case fails one
        // check: empty amount, non-numeric amount, amount under the minimum, and a valid amount
        // with no address.
        String[][] checks = {
                {"", "T1", screen.getString(R.string.app_withdraw_amount_prompt)},
                {"1x", "T1", screen.getString(R.string.app_withdraw_amount_invalid)},
                {"9.99", "T1", screen.getString(R.string.app_withdraw_amount_less).replace("%s", "10.00")},
                {"10", "", screen.getString(R.string.app_withdraw_usdt_address_prompt)},
        };
        for (String[] check : checks) {
            screen.amountInput.setText(check[0]);
            screen.addressInput.setText(check[1]);
            tap(screen.withdrawButton);
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
            // A refused form must not reach the confirm dialog.
            assertFalse(ShadowDialog.getLatestDialog() instanceof WithdrawConfirmDialog);
        }

        screen.amountInput.setText("12.5");
        screen.addressInput.setText("TAddr1");
        tap(screen.withdrawButton);
        WithdrawConfirmDialog dialog = (WithdrawConfirmDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the amount as typed ("12.5"), not formatted to two decimals.
        assertEquals("12.5", dialog.amountView.getText().toString());
        assertEquals("TAddr1", dialog.addressView.getText().toString());
        tap(dialog.cancelButton);
        assertFalse(dialog.isShowing());
        // Cancelling sends no order to the server.
        assertTrue(wallet.orders.isEmpty());

        tap(screen.withdrawButton);
        WithdrawConfirmDialog confirm = (WithdrawConfirmDialog) ShadowDialog.getLatestDialog();
        // A second tap builds a new dialog rather than reusing the cancelled one.
        assertNotSame(dialog, confirm);
        tap(confirm.confirmButton);
        assertFalse(confirm.isShowing());
        // waitFor follows the activity the confirm starts, which moves top to the order list.
        waitFor(() -> top instanceof WithdrawOrderActivity);
        WithdrawOrderActivity orders = (WithdrawOrderActivity) top;
        assertEquals(screen.getString(R.string.app_withdraw_withdraw_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Wallet.Order order = wallet.orders.get(user.id).get(0);
        assertEquals("TAddr1", order.address);
        assertEquals(12.5, order.amount, 0);
        // The server takes the order off the balance: 50 - 12.5 = 37.5.
        assertEquals(37.5, wallet.balance(user.id), 0);

        waitFor(() -> itemCount(orders.recyclerView) == 1);
        assertTrue(row(orders.recyclerView, 0).contains(order.trade_no));
    }

    @Test
    public void withdrawalOrdersShowStateColoursAndCopyTheTradeNumber() throws Exception {
        wallet.credit(user.id, 100, "Top up");
        int[] colours = {0xFF00B08F, 0xFF939699, 0xFFFF3C3C};
        int[] labels = {R.string.app_withdraw_order_state_withdrawing, R.string.app_withdraw_order_state_success, R.string.app_withdraw_order_state_canceled};
        // Orders are made for state 2, then 1, then 0, with amounts 12, 11 and 10. The list shows
        // the newest first, so row index equals state: row 0 is state 0 with 10.00.
        for (int state = 2; state >= 0; state--) {
            wallet.withdraw(user.id, 10 + state, "T" + state).state = state;
        }
        open(R.id.ll_wallet, WalletActivity.class);
        open(R.id.btn_withdraw, WithdrawActivity.class);
        WithdrawOrderActivity screen = open(R.id.tv_order, WithdrawOrderActivity.class);
        waitFor(() -> itemCount(screen.recyclerView) == 3);
        for (int state = 0; state < 3; state++) {
            TextView label = rowView(screen.recyclerView, state).findViewById(R.id.tv_state);
            assertEquals(screen.getString(labels[state]), label.getText().toString());
            assertEquals(colours[state], label.getCurrentTextColor());
            // Each row starts with the currency text and then the amount, e.g. 10 + state for
            // state 1 gives "11.00".
            assertTrue(row(screen.recyclerView, state).startsWith(screen.getString(R.string.app_common_money) + (10 + state) + ".00"));
        }
        // rowView binds a detached holder, and the copy tap needs the list's own holder, so this
        // waits until position 1 is laid out.
        waitFor(() -> screen.recyclerView.findViewHolderForAdapterPosition(1) != null);
        tap(screen.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_trade_no_copy));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 1 is the second order created (state 1), so its trade number is the one copied.
        assertEquals(wallet.orders.get(user.id).get(1).trade_no, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.app_common_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedWalletLoadOffersARetry() throws Exception {
        // Every wallet request now fails with a 500, so the withdraw screen's load fails and shows
        // its retry dialog.
        server.route("/api/user/account/wallet", request -> {
            throw new StubServer.ApiError(500, "Wallet down");
        });
        open(R.id.ll_wallet, WalletActivity.class);
        WithdrawActivity screen = open(R.id.btn_withdraw, WithdrawActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonWhiteDialog);
        CommonWhiteDialog dialog = (CommonWhiteDialog) ShadowDialog.getLatestDialog();
        // The wallet answers again: retry loads it, with the address used last time.
        WalletRoutes.register(server);
        // The saved address is set before the retry, so only the reloaded wallet can put it into
        // the address field.
        wallet.addresses.put(user.id, "TSaved");
        tap(dialog.confirmButton);
        assertFalse(dialog.isShowing());
        waitFor(() -> "TSaved".contentEquals(screen.addressInput.getText()));
    }
}
