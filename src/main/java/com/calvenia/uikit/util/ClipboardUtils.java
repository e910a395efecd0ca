package com.calvenia.uikit.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    /**
     * Puts plain text on the clipboard. A null text copies an empty string.
     */
    public static void copyText(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText(Utils.getApp().getPackageName(), text == null ? "" : text));
    }
}
