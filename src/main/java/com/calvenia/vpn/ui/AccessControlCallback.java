package com.calvenia.vpn.ui;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the package picker returns the selection instead of discarding it, the same as the
 * navigation bar's back arrow.
 */
public final class AccessControlCallback extends OnBackPressedCallback {

    public final AccessControlPackageActivity activity;

    public AccessControlCallback(AccessControlPackageActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.finishWithSelection();
    }
}
