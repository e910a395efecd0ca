package com.calvenia.vpn.ui.dialog;

import io.reactivex.functions.Action;

/**
 * Runs when a coupon check ends, however it ends: the request is over, so it is forgotten and a
 * new check may start.
 */
public final class CouponCheckFinallyAction implements Action {

    public final PayConfirmDialog dialog;

    public CouponCheckFinallyAction(PayConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.couponRequest = null;
    }
}
