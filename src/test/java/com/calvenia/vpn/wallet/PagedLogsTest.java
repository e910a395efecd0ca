/*
 * Checks the two paged log screens reached from the Mine tab against the stub server's wallet. The
 * balance log loads pages of 20, newest first, adds the rest on a pull up, and sets its
 * no-more-data state once a page comes back short; a pull down starts again from the newest page.
 * The traffic log shows each usage record as a time and a formatted size. Rows are read through
 * the WalletTestBase helpers.
 */
package com.calvenia.vpn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvenia.vpn.ui.BalanceDetailActivity;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagedLogsTest extends WalletTestBase {
    @Test
    public void balanceLogPagesTwentyByLastIdUntilAShortPage() throws Exception {
        // Twenty-five entries give one full page of 20 and a second page of 5, which is short.
        for (int i = 1; i <= 25; i++) {
            wallet.credit(user.id, i, "Entry " + i);
        }
        open(R.id.ll_wallet, WalletActivity.class);
        BalanceDetailActivity screen = open(R.id.tv_detail, BalanceDetailActivity.class);
        waitFor(() -> itemCount(screen.recyclerView) == 20);
        assertTrue(row(screen.recyclerView, 0), row(screen.recyclerView, 0).startsWith("Entry 25 | "));
        assertFalse(noMoreData(screen.refreshLayout));

        // Loading more gives 20 + 5 = 25 rows, oldest last, and the short second page sets
        // no-more-data.
        pull(screen.refreshLayout, true);
        assertEquals(25, itemCount(screen.recyclerView));
        assertTrue(row(screen.recyclerView, 24).startsWith("Entry 1 | "));
        assertTrue(noMoreData(screen.refreshLayout));

        // Pulling down starts again from the newest page.
        wallet.credit(user.id, -3, "Entry 26");
        // After the refresh only the first 20 of the 26 entries are shown, so more remain and the
        // flag is clear again.
        pull(screen.refreshLayout, false);
        assertEquals(20, itemCount(screen.recyclerView));
        assertTrue(row(screen.recyclerView, 0).startsWith("Entry 26 | "));
        assertFalse(noMoreData(screen.refreshLayout));
    }

    @Test
    public void trafficLogShowsTheUsageRecords() throws Exception {
        // 1L << 30 bytes shows as "1.00 GB" and 5L << 20 as 5 MB; the newer 5 MB record is row 0,
        // and the pattern accepts it with or without ".00" and a space.
        wallet.useTraffic(user.id, 1L << 30);
        wallet.useTraffic(user.id, 5L << 20);
        TrafficActivity screen = open(R.id.cl_traffic, TrafficActivity.class);
        waitFor(() -> itemCount(screen.recyclerView) == 2);
        assertTrue(row(screen.recyclerView, 0), row(screen.recyclerView, 0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\| 5(\\.00)? ?MB"));
        assertTrue(row(screen.recyclerView, 1), row(screen.recyclerView, 1).endsWith("1.00 GB"));
        // Both records fit in the first page, so no-more-data is set without any pull.
        assertTrue(noMoreData(screen.refreshLayout));
    }

    /**
     * Reads the layout's private mFooterNoMoreData field through Robolectric's ReflectionHelpers.
     */
    private static boolean noMoreData(SmartRefreshLayout layout) {
        return ReflectionHelpers.getField(layout, "mFooterNoMoreData");
    }
}
