// Stand-in for Clash for Android's design.view.ActivityBarLayout: the toolbar container at the top
// of a design's layout. A plain FrameLayout is enough for the app's layouts.
package com.github.kr328.clash.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ActivityBarLayout extends FrameLayout {
    public ActivityBarLayout(Context context) {
        super(context);
    }

    public ActivityBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
