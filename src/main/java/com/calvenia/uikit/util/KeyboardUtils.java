package com.calvenia.uikit.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    /**
     * True when a touch goes down outside the focused text field, so the screen should hide the
     * keyboard. Touches inside the field, moves and ups never hide it.
     */
    public static boolean shouldHideKeyboard(View currentFocus, MotionEvent ev) {
        if (ev == null || ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (!(currentFocus instanceof EditText)) {
            return false;
        }
        final int[] location = new int[2];
        currentFocus.getLocationOnScreen(location);
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        return x < location[0] || x > location[0] + currentFocus.getWidth()
                || y < location[1] || y > location[1] + currentFocus.getHeight();
    }

    /**
     * Focuses the view and opens the soft keyboard for it. Posted, so it also works right after
     * the view is attached.
     */
    public static void showSoftInput(final View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.post(() -> {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
