package com.calvenia.uikit.dialog;

import android.view.View;

/**
 * Click handler of a BaseDialog. Kind 0 is a click on the dialog's background (the content
 * container around the first child): it cancels the dialog when the dialog is cancelable and
 * cancels on outside touches, like the platform's touch-outside handling, which cannot fire for a
 * full-screen window.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final BaseDialog dialog;
    public final int kind;

    public ToggleClickListener(BaseDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            if (dialog.cancelable && dialog.canceledOnTouchOutside && dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }
}
