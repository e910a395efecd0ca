// Stand-in for androidx.databinding.adapters.ViewBindingAdapter (databinding-adapters): the
// android:paddingTop/Bottom/Start/End binding adapters, taking a pixel value rounded to int.
package androidx.databinding.adapters;

import android.view.View;

/**
 * Math.round turns 0.3 px into 0 here; the library's adapters give 1 px (or -1) for any nonzero
 * value.
 */
public class ViewBindingAdapter {
    public static void setPaddingTop(View view, float paddingTop) {
        view.setPaddingRelative(view.getPaddingStart(), Math.round(paddingTop), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, float paddingBottom) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), Math.round(paddingBottom));
    }

    public static void setPaddingStart(View view, float paddingStart) {
        view.setPaddingRelative(Math.round(paddingStart), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingEnd(View view, float paddingEnd) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), Math.round(paddingEnd), view.getPaddingBottom());
    }
}
