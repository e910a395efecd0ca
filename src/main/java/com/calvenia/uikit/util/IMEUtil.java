package com.calvenia.uikit.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.stridedrift.silver.R;

/**
 * Reports when the soft keyboard of a window opens or closes, judged from the visible frame of
 * the decor view.
 */
public final class IMEUtil {
    public interface ImeListener {
        void onImeVisibilityChanged(boolean visible, int imeHeight);
    }

    private IMEUtil() {
    }

    /**
     * Sets (or with null removes) the window's one IME listener. The first report comes with the
     * next layout.
     */
    public static void setImeListener(Window window, ImeListener listener) {
        final View decor = window.getDecorView();
        Object old = decor.getTag(R.id.uikit_tag_ime_listener);
        if (old instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            decor.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) old);
            decor.setTag(R.id.uikit_tag_ime_listener, null);
        }
        if (listener == null) {
            return;
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // null until the first layout, so the first state is always reported.
            Boolean lastVisible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                final int rootHeight = decor.getRootView().getHeight();
                final int imeHeight = Math.max(0, rootHeight - frame.bottom);
                // Below 15% of the screen it is a navigation bar, not a keyboard.
                final boolean visible = imeHeight > rootHeight * 0.15f;
                if (lastVisible == null || lastVisible != visible) {
                    lastVisible = visible;
                    listener.onImeVisibilityChanged(visible, visible ? imeHeight : 0);
                }
            }
        };
        decor.setTag(R.id.uikit_tag_ime_listener, layoutListener);
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
