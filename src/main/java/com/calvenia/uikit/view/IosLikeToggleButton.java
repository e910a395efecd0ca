/*
 * Draws a pill-shaped on/off switch: a rounded track, a shadow band and a white round thumb that
 * slides between two X positions. A click flips checked, runs a 200 ms decelerating animation
 * between 0 and 1, and notifies the listener. Each frame goes through applyProgress, which
 * interpolates thumb position, shadow size and track color, then redraws. onMeasure supplies a
 * 55×30 dp default, onLayout derives all geometry from the final size, and onDraw reads that
 * geometry, so layout has to run before drawing shows the switch correctly.
 */
package com.calvenia.uikit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.calvenia.uikit.util.SizeUtils;
import com.stridedrift.silver.R;

public class IosLikeToggleButton extends View {
    public interface Listener {
        void onToggleChanged(final boolean checked);
    }

    public static final int                 INITIAL_VALUE  = 0;
    /**
     * Flipped before the animation starts, so the listener already sees the new value while the
     * thumb is still moving.
     */
    public boolean                   checked        = false;
    public Listener                  toggleListener;
    /**
     * 关闭状态下的轨道颜色
     */
    public final int                 inactiveColor;
    /**
     * 启用状态下的轨道颜色
     */
    public final int                 activeColor;
    /**
     * Same gray as the inactive track.
     */
    public final int                 shadowColor;
    /**
     * thumb颜色
     */
    public final int                 thumbColor;
    /**
     * 当前状态对应轨道颜色
     */
    public       int                 trackColor;
    public final RectF               trackRect      = new RectF();
    /**
     * 控件宽高中较小值的一半，作为圆角半径
     */
    public       float               radius;
    /**
     * 小球中点Y
     */
    public       float               centerY;
    /**
     * X of the right end-cap centre, width minus radius.
     */
    public       float               rightX;
    /**
     * One animator is reused; each toggle resets its value range and restarts it.
     */
    public final ValueAnimator       animator;
    /**
     * With a 30 dp height and 1 dp inset this is 26 dp.
     */
    public       int                 thumbRadius; //thumb直径
    /**
     * 轨道开始的X坐标
     */
    public       float               trackStartX ;
    /**
     * 轨道结束的X坐标
     */
    public       float               trackEndX ;
    /**
     * 动画过程中的thumb X坐标
     */
    public       float               thumbX ;
    /**
     * 轨道上下两边的边距
     */
    public final int               inset;
    /**
     * 轨道投影的动态范围
     */
    public       float               pressExpand ;
    /**
     * Shared by all shapes, so onDraw sets the color before each one.
     */
    public final Paint               paint          = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IosLikeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        inset = SizeUtils.dp2px(1.0F);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        activeColor = ContextCompat.getColor(getContext(), R.color.uikit_color_primary);
        inactiveColor = Color.parseColor("#E6E7E8");
        shadowColor = inactiveColor;
        thumbColor = Color.WHITE;
        trackColor = shadowColor;
        animator = new ValueAnimator();
        animator.addUpdateListener(animation -> {
            applyProgress((float) animation.getAnimatedValue());
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        setOnClickListener(v -> {
            checked = !checked;
            animateToggle(checked);
            if (toggleListener != null) {
                toggleListener.onToggleChanged(checked);
            }
        });
    }

    /**
     * A value of 0 is the off state and 1 is on. The thumb moves from trackStartX to trackEndX,
     * and the shadow shrinks from thumbRadius at 0 to 10 px at 1. The track runs from the inactive
     * gray at 0 to the active color at 1, but while disabled both ends are gray, so the track
     * stays gray.
     */
    public final void applyProgress(float value) {
        thumbX = lerp(value, trackStartX, trackEndX);
        pressExpand = lerp(1 - value, 10, thumbRadius);
        float sR = isEnabled() ? Color.red(activeColor) : Color.red(inactiveColor);
        float sG = isEnabled() ? Color.green(activeColor) : Color.green(inactiveColor);
        float sB = isEnabled() ? Color.blue(activeColor) : Color.blue(inactiveColor);
        float eR = Color.red(inactiveColor);
        float eG = Color.green(inactiveColor);
        float eB = Color.blue(inactiveColor);
        int red = (int) lerp(1 - value, sR, eR);
        int green = (int) lerp(1 - value, sG, eG);
        int blue = (int) lerp(1 - value, sB, eB);
        // Clamps each channel into 0..255 before building the color.
        trackColor = Color.rgb(Math.min(Math.max(red, 0), 255),
                Math.min(Math.max(green, 0), 255),
                Math.min(Math.max(blue, 0), 255));
        // invalidate may only be called on the UI thread, and postInvalidate queues the redraw
        // from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Always animates the whole range from the opposite end, even if a previous run was only part
     * way through.
     */
    public final void animateToggle(boolean checked) {
        if (checked) {
            animator.setFloatValues(0, 1);
        } else {
            animator.setFloatValues(1, 0);
        }
        animator.start();
    }

    public void setToggleChangedListener(Listener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Factor 0 gives startValue and 1 gives endValue; lerp(0.25, 10, 26) = 14. Dividing by 1.0
     * leaves the result unchanged.
     */
    public static float lerp(float factor, float startValue, float endValue) {
        return startValue + factor * (endValue - startValue) / (1.0f - 0.0f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float width = getWidth();
        final float height = getHeight();
        trackRect.set(0, 0, width, height);
        paint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, radius, radius, paint);
        // After layout pressExpand is 0, so no band is drawn until the first animation frame.
        if (pressExpand > 0) {
            float expand = pressExpand * 0.5f;
            // The band spans from the thumb to the right end cap and is pressExpand high, centred
            // on the track.
            trackRect.set(thumbX - expand, centerY - expand, rightX + expand, centerY + expand);
            paint.setColor(shadowColor);
            canvas.drawRoundRect(trackRect, expand, expand, paint);
        }
        // A track-colored disc slightly wider than the track ends covers the band's left end
        // around the thumb.
        trackRect.set(thumbX - 1 - radius, centerY - radius, thumbX + 1.1f + radius, centerY + radius);
        paint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, radius, radius, paint);
        float thumbR = 0.5f * thumbRadius;
        trackRect.set(thumbX - thumbR, centerY - thumbR, thumbX + thumbR, centerY + thumbR);

        paint.setColor(thumbColor);
        canvas.drawRoundRect(trackRect, thumbR, thumbR, paint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = getWidth(), height = getHeight();
        // For 55×30 dp: radius 15, centerY 15, rightX 40, trackStartX 16 and trackEndX 39 (in dp).
        final int minSide = Math.min(width, height);
        radius = minSide * 0.5f;
        centerY = radius;
        rightX = width - radius;
        trackStartX = radius + inset;
        trackEndX = rightX - inset;
        thumbRadius = height - 4 * inset;
        // Snaps the thumb to the end for the current state and clears the shadow; trackColor is
        // left as it was.
        thumbX = checked ? trackEndX : trackStartX;
        pressExpand = 0;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        Resources resources = Resources.getSystem();
        final int width;
        // Only UNSPECIFIED and AT_MOST are replaced by the exact default, and an EXACTLY spec from
        // the parent is kept. The system display metrics convert dp to px.
        if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, resources.getDisplayMetrics());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        final int height;
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Cancelling first stops a running animation from overwriting the jump to the final state;
        // checked while disabled gives a gray track with the thumb on the right.
        animator.cancel();
        applyProgress(checked ? 1 : 0);
    }
}
