package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wondertek.cj_yun.R;

/**
 * The header or footer of a pull-to-refresh view: a hint for the current state, a spinner while
 * loading and, in the header, the arrow and the "last updated" label.
 */
class LoadingLayout extends FrameLayout {

    enum State {RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA}

    private final boolean header;
    private final boolean collapseWhenIdle;
    private final View content;
    private final ImageView arrow;
    private final View progress;
    private final TextView hint;
    private final TextView time;
    private State state = State.RESET;

    /**
     * @param header           the pull-down header (with arrow and time label), else a footer
     * @param collapseWhenIdle the footer shows nothing unless loading or out of data
     */
    LoadingLayout(Context context, boolean header, boolean collapseWhenIdle) {
        super(context);
        this.header = header;
        this.collapseWhenIdle = collapseWhenIdle;
        LayoutInflater.from(context).inflate(header ? R.layout.pull_refresh_header : R.layout.pull_refresh_footer, this);
        content = findViewById(R.id.pull_refresh_content);
        arrow = (ImageView) findViewById(R.id.pull_refresh_arrow);
        progress = findViewById(R.id.pull_refresh_progress);
        hint = (TextView) findViewById(R.id.pull_refresh_hint);
        time = (TextView) findViewById(R.id.pull_refresh_time);
        setState(State.RESET);
    }

    State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
        content.setVisibility(collapseWhenIdle && state == State.RESET ? GONE : VISIBLE);
        progress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
        if (arrow != null) {
            arrow.setVisibility(state == State.REFRESHING || state == State.NO_MORE_DATA ? GONE : VISIBLE);
            arrow.setRotation(state == State.RELEASE_TO_REFRESH ? 180 : 0);
        }
        switch (state) {
            case RELEASE_TO_REFRESH:
                hint.setText(header ? R.string.pull_refresh_release_to_refresh : R.string.pull_refresh_release_to_load);
                break;
            case REFRESHING:
                hint.setText(header ? R.string.pull_refresh_refreshing : R.string.pull_refresh_loading);
                break;
            case NO_MORE_DATA:
                hint.setText(R.string.pull_refresh_no_more_data);
                break;
            default:
                hint.setText(header ? R.string.pull_refresh_pull_to_refresh : R.string.pull_refresh_pull_to_load);
                break;
        }
    }

    /** Shows "Last updated: label" under the header's hint; an empty label hides the line. */
    void setLastUpdatedLabel(CharSequence label) {
        if (time == null) {
            return;
        }
        if (label == null || label.length() == 0) {
            time.setVisibility(GONE);
        } else {
            time.setVisibility(VISIBLE);
            time.setText(getContext().getString(R.string.pull_refresh_last_updated, label));
        }
    }
}
