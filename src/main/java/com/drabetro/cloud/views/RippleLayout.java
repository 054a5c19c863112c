/*
 * One repeating ValueAnimator runs from 0 to 1. Each update stores the fraction in progress and
 * invalidates the view, and onDraw turns that fraction into three rings. A null animator tells
 * onDraw to draw nothing, so stopping the animation nulls it. Detaching only cancels the animator
 * and keeps it, so attaching again restarts it.
 */
package com.drabetro.cloud.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.wondertek.cj_yun.R;

/**
 * A layout that sends rings out from its middle behind its children, to draw the eye to the
 * button it holds. Three rings grow and fade in turn until {@link #stopRippleAnimation()}.
 */
public class RippleLayout extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {
    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleLayout(Context context) {
        this(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this flag is cleared, and then no rings would appear.
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.ripple_color));
    }

    public void startRippleAnimation() {
        // Calls made while the animation is running are ignored, so a second animator is never
        // stacked on the first.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        // Rings fit inside the shorter side of the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Each ring is a third of a cycle behind the one before.
            float fraction = (progress + (float) i / RIPPLE_COUNT) % 1f;
            // Alpha falls as a ring grows. At fraction 0.25 the alpha is 191 and the radius is a
            // quarter of maxRadius.
            paint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // The animator is kept rather than nulled, so onAttachedToWindow can start it again.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }
}
