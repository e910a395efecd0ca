/*
 * Loading dialog on the shared loading layout, without window animation, that outside taps cannot
 * dismiss.
 */
package com.calvenia.uikit.dialog;

import android.os.Bundle;

import com.stridedrift.silver.R;

/**
 * 展示一个可取消的Loading
 */

public class CommonCancelableLoadingDialog extends KeepBarDialog {

    @Override
    public final int getLayoutId() {
        return R.layout.uikit_popup_loading;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        // Passing false keeps cancelable as it was, so back can still cancel.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final int getWindowAnimationStyle() {
        return 0; // we don't need any window animation for loading dialog
    }

    protected CommonCancelableLoadingDialog() {
        super(null);
    }
}
