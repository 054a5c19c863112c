package com.drabetro.cloud.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.wondertek.cj_yun.R;

import java.io.File;

/**
 * A video of a question: its picture with a play mark, which a tap plays in the phone's video
 * player. A video still being converted on the server shows so and can't be played yet.
 */
public class ConsultDetailVideoView extends FrameLayout implements View.OnClickListener {
    private final boolean local;
    private final boolean playable;
    private final String path;
    private final ImageView thumbView;

    /**
     * @param local    whether path is a file on the phone rather than a URL
     * @param width    the picture's width in pixels, 0 for the view's own
     * @param height   the picture's height in pixels, 0 for the view's own
     * @param playable whether the video is ready on the server
     */
    public ConsultDetailVideoView(Context context, boolean local, int width, int height, boolean playable, String path) {
        super(context);
        this.local = local;
        this.playable = playable;
        this.path = path;
        LayoutInflater.from(context).inflate(R.layout.view_consult_video, this, true);
        thumbView = (ImageView) findViewById(R.id.consult_video_thumb);
        if (width > 0 && height > 0) {
            thumbView.setLayoutParams(new LayoutParams(width, height));
        }
        TextView stateText = (TextView) findViewById(R.id.consult_video_state);
        stateText.setText(playable ? R.string.consult_video_play : R.string.media_transcoding);
        setOnClickListener(this);
    }

    /** Shows the picture at url for the video at index among the question's videos. */
    public void setThumb(String url, int index) {
        setContentDescription(getContext().getString(R.string.consult_video_name, index + 1));
        AppImageUtils.setNewsItemImage(getContext(), url, thumbView, ImageOptionsUtils.getListOptions(0),
                R.drawable.loadfail_big_default_bg);
    }

    @Override
    public void onClick(View v) {
        if (!playable || StringUtils.isEmpty(path)) {
            ToastUtils.show(getContext(), getContext().getString(R.string.media_transcoding));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(local ? Uri.fromFile(new File(path)) : Uri.parse(path), "video/*");
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(getContext(), getContext().getString(R.string.consult_video_no_player));
        }
    }
}
