/*
 * Builds a navigation bar by inflating a layout with a back image and a title text, then applying
 * three XML attributes: whether the back image shows (shown by default), an optional title and an
 * integer style. The style chooses between two looks: 0 gives the app_arrow_left drawable with the
 * uikit_color_text color, and any other value gives a white arrow with white title text. Taps on
 * the back image go to a ViewClickListener built with this view, and setListener stores the
 * Listener whose onBack is the callback.
 */
package com.calvenia.vpn.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.stridedrift.silver.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import listeners.ViewClickListener;

/**
 * 通用导航
 */
public class CommonNavView extends ConstraintLayout {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style{}

    public Listener listener;

    public final ImageView backView;

    public final TextView titleView;

    @Style public int style = 0;

    public CommonNavView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        inflate(context, R.layout.app_common_nav, this);

        backView = findViewById(R.id.iv_return);
        titleView = findViewById(R.id.tv_title);

        // The try-with-resources closes the TypedArray once the three attributes are read, so
        // attribute reads must stay inside this block.
        try (final TypedArray array = context.obtainStyledAttributes(attrs, com.calvenia.vpn.R.styleable.CommonNavView, 0, 0)){
            backView.setVisibility(array.getBoolean(R.styleable.CommonNavView_navShowBack, true) ? View.VISIBLE : View.GONE);
            if (array.hasValue(R.styleable.CommonNavView_navTitle)) {
                setTitle(array.getString(R.styleable.CommonNavView_navTitle));
            }
            // The style field starts at 0, so a navStyle of 0, or a missing navStyle, stops at the
            // guard in setStyle and leaves the arrow and title color as the inflated layout
            // defines them.
            setStyle(array.getInt(R.styleable.CommonNavView_navStyle, 0));
        }

        backView.setOnClickListener(new ViewClickListener(this, 0));
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onBack();
    }

    public void setStyle(@Style int style) {
        if (this.style == style) {
            return;
        }

        this.style = style;
        if (style == 0) {
            backView.setImageResource(R.drawable.app_arrow_left);
            final ColorStateList color = ResourcesCompat.getColorStateList(getResources(), R.color.uikit_color_text, null);
            titleView.setTextColor(color);
        } else {
            backView.setImageResource(R.drawable.app_arrow_left_white);
            final ColorStateList color = ResourcesCompat.getColorStateList(getResources(), android.R.color.white, null);
            titleView.setTextColor(color);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

}
