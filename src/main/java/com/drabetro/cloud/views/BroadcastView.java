package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.AppUtil;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.Rate;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.utils.ScreenUtils;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

/**
 * The radio player of the TV screens: the channel's picture and name with a play/pause button.
 * The sound itself plays in the audio service: the button sends it EBAudioServiceEntity commands
 * and {@link #updateUI} shows the state the service reports back.
 */
public class BroadcastView extends FrameLayout implements View.OnClickListener {

    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private ImageView thumbView;
    private ImageView playButton;
    private TextView titleView;
    private String url;
    private String name;
    private int state = IDLE;
    private boolean pausedByNetwork;

    public BroadcastView(Context context) {
        this(context, null);
    }

    public BroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_broadcast, this, true);
        thumbView = (ImageView) findViewById(R.id.broadcast_thumb);
        titleView = (TextView) findViewById(R.id.broadcast_title);
        playButton = (ImageView) findViewById(R.id.broadcast_play);
        playButton.setOnClickListener(this);
    }

    /** Shows a channel or a programme: its picture, its address for the button, its name. */
    public void setPlayInfo(String thumb, String url, String name) {
        this.url = url;
        this.name = name;
        titleView.setText(name);
        AppImageUtils.setNewsItemImage(getContext(), thumb, thumbView, ImageOptionsUtils.getListOptions(0),
                R.drawable.loadfail_big_default_bg);
    }

    /** The channel's ratio x:y sets the picture's height, or fallback when the channel has none. */
    public void setAspectRatio(Rate rate, Rate fallback) {
        Rate used = rate != null && rate.getX() != 0 && rate.getY() != 0 ? rate : fallback;
        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
        params.height = ScreenUtils.getScreenWidth(getContext()) * used.getY() / used.getX();
        thumbView.setLayoutParams(params);
    }

    /** Shows the state the audio service reports. */
    public void updateUI(EBAudioUIEntity entity) {
        if (entity.cmdType == AudioPlayerType.SERVICE_PLAY_NEXT) {
            state = PLAYING;
        } else if (entity.cmdType == AudioPlayerType.SERVICE_PAUSE) {
            state = PAUSED;
        } else {
            state = IDLE;
        }
        playButton.setImageResource(state == PLAYING ? R.drawable.video_paly : R.drawable.video_pause);
    }

    /** Neither playing nor paused: nothing has started, or the last sound is over. */
    public boolean isIdle() {
        return state == IDLE;
    }

    /** Pauses when the network goes and plays again when it comes back. */
    public void onNetworkChanged() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            if (state == PLAYING) {
                pausedByNetwork = true;
                EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
            }
        } else if (pausedByNetwork) {
            pausedByNetwork = false;
            play();
        }
    }

    private void play() {
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_NEXT,
                new EBAudioItemEntity(url, name)));
    }

    @Override
    public void onClick(View v) {
        if (state == PLAYING) {
            EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
        } else if (url != null) {
            play();
        }
    }
}
