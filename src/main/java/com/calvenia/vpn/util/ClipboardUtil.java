/*
 * Both helpers look up the ClipboardManager through the app context from Utils.getApp() on each
 * call, and do nothing or return null when it is unavailable.
 */
package com.calvenia.vpn.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** Copying to and reading from the system clipboard. */
public final class ClipboardUtil {
    private ClipboardUtil() {
    }

    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip gets no label; only the text matters.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** The first text on the clipboard, or null when it holds none. */
    public static String readClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText turns an item that isn't text, such as a URI, into text; an empty result is
        // reported as null, just like an empty clipboard.
        CharSequence text = clip.getItemAt(0).coerceToText(Utils.getApp());
        return text == null || text.length() == 0 ? null : text.toString();
    }
}
