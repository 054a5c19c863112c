package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wondertek.cj_yun.R;

/**
 * The cover a screen shows over its content while it loads: a spinner while loading, a "tap to
 * retry" hint when the load failed (a tap tells the {@link FailedClickListener}), a hint when
 * there is nothing to show, and nothing once the content is there. Its loading flag doubles as
 * the screens' guard against a second request while one runs.
 */
public class LoadingView extends FrameLayout implements View.OnClickListener {

    /** Told when the user taps the failed state to load again. */
    public interface FailedClickListener {
        void onFailedClick();
    }

    private ProgressBar progressBar;
    private ImageView stateImage;
    private TextView stateText;
    private FailedClickListener failedClickListener;
    private boolean loading;
    private boolean failed;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        setBackgroundResource(R.color.loading_view_background);
        progressBar = (ProgressBar) findViewById(R.id.loading_view_progress);
        stateImage = (ImageView) findViewById(R.id.loading_view_image);
        stateText = (TextView) findViewById(R.id.loading_view_text);
        setOnClickListener(this);
    }

    public void setFailedClickListener(FailedClickListener listener) {
        failedClickListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Marks a load as running without changing what shows, as during a pull gesture. */
    public void setIsLoading(boolean isLoading) {
        loading = isLoading;
    }

    /** Shows the spinner over the content. */
    public void showLoading() {
        loading = true;
        failed = false;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        stateImage.setVisibility(GONE);
        stateText.setText(R.string.loading_view_loading);
    }

    /** The load is over and its content shows: the view goes away. */
    public void hideLoading() {
        loading = false;
        failed = false;
        setVisibility(GONE);
    }

    /** The load failed: shows the hint, and a tap loads again. */
    public void showLoadFailed() {
        showState(R.drawable.loading_view_failed, R.string.loading_view_failed);
        failed = true;
    }

    /** The load found nothing to show. */
    public void showEmpty() {
        showState(R.drawable.loading_view_empty, R.string.loading_view_empty);
    }

    private void showState(int imageRes, int textRes) {
        loading = false;
        failed = false;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        stateImage.setVisibility(VISIBLE);
        stateImage.setImageResource(imageRes);
        stateText.setText(textRes);
    }

    @Override
    public void onClick(View v) {
        // The view also swallows taps meant for the content under it while it shows.
        if (failed && failedClickListener != null) {
            failedClickListener.onFailedClick();
        }
    }
}
