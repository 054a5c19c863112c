/*
 * Lays words out as chips in rows that wrap at the available width. setTextViews replaces the
 * children with one TextView per word, and each chip's click listener holds that word's index.
 * onMeasure walks the chips to find the rows and the total height. onLayout walks them again with
 * the same wrap rule to place them.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * Words shown as chips that wrap onto as many lines as they need, such as search history and hot
 * words; a tap on a chip tells the {@link OnMultipleTVItemClickListener} the chip and its index
 * in the list given.
 */
public class MultipleTextViewGroup extends ViewGroup {

    /** Told which chip the user tapped. */
    public interface OnMultipleTVItemClickListener {
        void onMultipleTVItemClick(View view, int position);
    }

    private final int spacing;
    private OnMultipleTVItemClickListener itemClickListener;

    public MultipleTextViewGroup(Context context) {
        this(context, null);
    }

    public MultipleTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.multiple_text_spacing);
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Shows one chip per word, in the list's order, in place of those shown before. */
    public void setTextViews(List<String> texts) {
        removeAllViews();
        // Null clears the chips just as an empty list does.
        if (texts == null) {
            return;
        }
        for (int i = 0; i < texts.size(); i++) {
            // Captured per chip, so each listener reports its own word's index.
            final int position = i;
            TextView chip = new TextView(getContext());
            chip.setText(texts.get(i));
            chip.setSingleLine(true);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            chip.setTextColor(getResources().getColor(R.color.multiple_text_color));
            chip.setBackgroundResource(R.drawable.multiple_text_bg);
            // The padding follows spacing: the full gap at the sides and half of it above and
            // below.
            int padH = spacing;
            int padV = spacing / 2;
            chip.setPadding(padH, padV, padH, padV);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onMultipleTVItemClick(v, position);
                    }
                }
            });
            addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void removeAllTextViews() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every chip fits on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A chip starts a new row only when the row already holds a chip and the gap plus this
            // chip would pass the width, so a chip wider than the row sits alone on its own row.
            // With 300 available, spacing 10 and chips 120, 120, 80, the rows run 120, then 250,
            // then 340 > 300, which moves 80 to row two.
            if (lineWidth > 0 && lineWidth + spacing + w > available) {
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            widest = Math.max(widest, lineWidth);
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // Under EXACTLY the full width is taken. Otherwise the width is the widest row plus
        // padding, capped at the limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
        // Rows are separated by spacing, and the last row's height and the vertical padding close
        // the total.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x past the left padding means the row already holds a chip. x + w > right is the
            // test lineWidth + spacing + w > available from onMeasure, applied to the laid-out
            // width, so rows break where they were measured.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // x moves past the chip and one gap, so the next chip's x already includes the
            // spacing.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
