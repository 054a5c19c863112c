package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wondertek.cj_yun.R;

/**
 * A switch drawn as a rounded track with a round knob, green with the knob right when on, grey
 * with the knob left when off. A tap flips it and tells the {@link OnToggleListener}. It starts
 * on.
 */
public class IOSSwitchView extends View implements View.OnClickListener {

    /** Told the new state after each tap. */
    public interface OnToggleListener {
        void onToggle(boolean switchState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean switchState = true;
    private OnToggleListener onToggleListener;

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        onToggleListener = listener;
    }

    public boolean getSwitchState() {
        return switchState;
    }

    @Override
    public void onClick(View v) {
        switchState = !switchState;
        invalidate();
        if (onToggleListener != null) {
            onToggleListener.onToggle(switchState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        track.set(0, 0, getWidth(), height);
        paint.setColor(getResources().getColor(switchState ? R.color.switch_on : R.color.switch_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = height / 13f;
        float knobX = switchState ? getWidth() - radius : radius;
        paint.setColor(getResources().getColor(R.color.switch_knob));
        canvas.drawCircle(knobX, radius, radius - inset, paint);
    }
}
