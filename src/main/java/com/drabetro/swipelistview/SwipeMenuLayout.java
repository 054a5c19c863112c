/*
 * Stacks two children in a FrameLayout: a right-aligned strip of menu buttons built once from a
 * SwipeMenu, and the adapter's row on top of it. Opening and closing work only through the row's
 * translationX, kept between -menuWidth and 0, and the strip is hidden whenever the row is closed.
 * The list drives it through swipe during a drag, settle on release, and the smooth or immediate
 * close calls. A button tap reports this layout, its menu and the button index to the listener.
 */
package com.drabetro.swipelistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.swipelistview.swipemenu.bean.SwipeMenu;
import com.drabetro.swipelistview.swipemenu.bean.SwipeMenuItem;

/**
 * A row of the swipe list: the adapter's row over its menu buttons. Swiping slides the row to
 * the left and bares the buttons under it.
 */
class SwipeMenuLayout extends FrameLayout {
    /**
     * Length of the open and close slides.
     */
    private static final long ANIMATION_MILLIS = 200;

    private final LinearLayout menuView;
    private final SwipeMenu menu;
    private View contentView;
    /**
     * Sum of the button widths in pixels; it is also the strip's width and how far the row slides
     * when open.
     */
    private int menuWidth;
    /**
     * Index in the caller's adapter, set by SwipeMenuAdapter on each bind.
     */
    private int position;

    interface OnButtonClickListener {
        void onButtonClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final OnButtonClickListener listener) {
        super(context);
        this.menu = menu;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        // Each button gets its item's width and the row's height; index is captured so a tap
        // reports which button it was.
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            // A title size of zero or less keeps the TextView's default size.
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.setBackgroundDrawable(item.getBackground());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(SwipeMenuLayout.this, SwipeMenuLayout.this.menu, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        // Hidden until the row slides, so nothing shows behind a closed row.
        menuView.setVisibility(INVISIBLE);
        // Added before the content, so the content is drawn over it.
        addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        setContentView(contentView);
    }

    View getContentView() {
        return contentView;
    }

    void setContentView(View view) {
        // Skipped when the adapter gives back the same view, so a recycled row is not removed and
        // added again.
        if (contentView == view) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean hasMenu() {
        // A row whose items add up to zero width is never made the touched row, so it cannot
        // swipe.
        return menuWidth > 0;
    }

    boolean isOpen() {
        return contentView.getTranslationX() != 0;
    }

    /** Follows the finger: dx is how far it moved right since the swipe began on a closed row. */
    void swipe(float dx, boolean wasOpen) {
        // Example with menuWidth 300: a closed row dragged 100 px left sits at -100, one dragged
        // 400 px left stops at -300, and an open row dragged 100 px right sits at -200.
        float offset = (wasOpen ? -menuWidth : 0) + dx;
        offset = Math.max(-menuWidth, Math.min(0, offset));
        contentView.animate().cancel();
        contentView.setTranslationX(offset);
        menuView.setVisibility(offset != 0 ? VISIBLE : INVISIBLE);
    }

    /** Opens when the row has slid past half its menu, else closes; true when it opened. */
    boolean settle() {
        // With menuWidth 300, a row at -200 has slid 200 > 150 and opens, while one at -100
        // closes.
        boolean open = -contentView.getTranslationX() > menuWidth / 2f;
        if (open) {
            smoothOpen();
        } else {
            smoothClose();
        }
        return open;
    }

    void smoothOpen() {
        menuView.setVisibility(VISIBLE);
        contentView.animate().translationX(-menuWidth).setDuration(ANIMATION_MILLIS);
    }

    void smoothClose() {
        // The strip is hidden only after the slide ends, so it stays visible while the row moves
        // back over it.
        contentView.animate().translationX(0).setDuration(ANIMATION_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                menuView.setVisibility(INVISIBLE);
            }
        });
    }

    void closeNow() {
        // Cancels any running slide first, so it cannot move the row again afterwards.
        contentView.animate().cancel();
        contentView.setTranslationX(0);
        menuView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The buttons are as high as the row.
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        // The strip gets exactly menuWidth and the content's measured height, and the layout
        // itself takes the full width it was offered.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
