// Stand-in for Clash for Android's design.view.AppRecyclerView: the list view of a design's
// layout. A plain RecyclerView is enough for the app's layouts.
package com.github.kr328.clash.design.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class AppRecyclerView extends RecyclerView {
    public AppRecyclerView(Context context) {
        super(context);
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
