package com.calvenia.uikit.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;

/**
 * Static view helpers. Sizes are in dp unless the name says px; negative sizes are the layout
 * constants MATCH_PARENT / WRAP_CONTENT and are used as they are.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Gives an inset spacer view (vw_status, vw_navi) the height of the system bar, in px.
     */
    public static void applyInset(View view, int px) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));
        } else if (lp.height != px) {
            lp.height = px;
            view.setLayoutParams(lp);
        }
    }

    private static int toPx(float dp) {
        return dp < 0 ? (int) dp : SizeUtils.dp2px(dp);
    }

    public static void setHeight(View view, float dp) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = toPx(dp);
            view.setLayoutParams(lp);
        }
    }

    public static void setSize(View view, float widthDp, float heightDp) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = toPx(widthDp);
            lp.height = toPx(heightDp);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Only works for parents whose layout params carry margins.
     */
    public static void setTopMargin(View view, float dp) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int px = SizeUtils.dp2px(dp);
            // Unchanged margins are left alone, so calling this from a global-layout listener
            // does not request layout again and again.
            if (lp.topMargin != px) {
                lp.topMargin = px;
                view.setLayoutParams(lp);
            }
        }
    }

    public static void setMarginStart(View view, float dp) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMarginStart(SizeUtils.dp2px(dp));
            view.setLayoutParams(lp);
        }
    }

    /**
     * Clips the view (and its drawing) to an oval, e.g. round avatars and flags.
     */
    public static void clipToOval(View view) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setOval(0, 0, v.getWidth(), v.getHeight());
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Clips the view to a rounded rectangle with the given corner radius in dp.
     */
    public static void setRoundCorner(View view, float radiusDp) {
        if (view == null) {
            return;
        }
        final int radius = SizeUtils.dp2px(radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Standard look of a list icon: corners rounded by 6 dp, like the label icons.
     */
    public static void setupView(View view) {
        setRoundCorner(view, 6f);
    }

    /**
     * Style 0 is the round sign-in icon (oval clip); any other style leaves the view as it is.
     */
    public static void applyStyle(View view, int style) {
        if (style == 0) {
            clipToOval(view);
        }
    }
}
