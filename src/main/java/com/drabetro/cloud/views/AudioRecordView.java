/*
 * Draws a full-size grey rectangle and, over it from the left, a theme-coloured one whose width is
 * progress/maxProgress of the view. Both setters redraw at once.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drabetro.cloud.base.ActivityUtils;

/**
 * How far a recording has got towards its longest length: a grey track filling in the theme
 * colour.
 */
public class AudioRecordView extends View {

    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private int maxProgress = 100;
    private int progress;

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        progressPaint.setColor(ActivityUtils.getThemeColor(context));
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        // Capped at maxProgress so the fill never passes the right edge: 120 of 100 draws the full
        // width.
        this.progress = Math.min(progress, maxProgress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // The float product comes before the division, so the fraction survives: width 300 with
        // progress 25 of 100 gives 75 pixels.
        canvas.drawRect(0, 0, (float) getWidth() * progress / maxProgress, getHeight(), progressPaint);
    }
}
