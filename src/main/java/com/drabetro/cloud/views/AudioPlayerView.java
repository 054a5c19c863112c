package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.BrokeItemMediaData;
import com.wondertek.cj_yun.R;

import java.io.IOException;

/**
 * One recording of a tip: a voice icon and its length in seconds. Given a player and an address
 * (the tip's detail), a tap plays it, pausing the other recordings on screen, and a second tap
 * pauses it; the length shows once it is loaded. Without a player (the editor's clips) it only
 * shows the length and leaves the taps to its parent.
 */
public class AudioPlayerView extends LinearLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private final ImageView icon;
    private final TextView timeText;
    private BrokeItemMediaData mediaData;
    private MediaPlayer player;
    private String url;
    private boolean prepared;
    private boolean preparing;

    public AudioPlayerView(Context context) {
        this(context, 0);
    }

    /** The form the tip's detail uses; index, the recording's place among the tip's, is not shown. */
    public AudioPlayerView(Context context, int index) {
        super(context);
        inflate(context, R.layout.view_audio_player, this);
        icon = (ImageView) findViewById(R.id.audio_player_icon);
        timeText = (TextView) findViewById(R.id.audio_player_time);
        showStopped();
    }

    /** Shows a length in whole seconds. */
    public void setAudioTime(String seconds) {
        timeText.setText(seconds + "\"");
    }

    /** The recording's data; its address is played unless setPlayer names another. */
    public void setMediaData(BrokeItemMediaData mediaData) {
        this.mediaData = mediaData;
        url = mediaData == null ? null : mediaData.getAudio();
    }

    /** Plays url through player on a tap. */
    public void setPlayer(MediaPlayer player, String url) {
        this.player = player;
        this.url = url;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                preparing = false;
                prepared = false;
                showStopped();
                return true;
            }
        });
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (prepared && player.isPlaying()) {
            pause();
        } else if (prepared) {
            start();
        } else if (!preparing && url != null) {
            try {
                player.reset();
                player.setDataSource(url);
                preparing = true;
                player.prepareAsync();
            } catch (IOException | IllegalStateException e) {
                preparing = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        setAudioTime("" + mp.getDuration() / 1000);
        start();
    }

    private void start() {
        for (Object view : AppData.getInstance().getBrokeAudioViewMap().values()) {
            if (view != this && view instanceof AudioPlayerView) {
                ((AudioPlayerView) view).pause();
            }
        }
        player.start();
        icon.setImageResource(R.drawable.broke_edit_voice_anim);
        ((AnimationDrawable) icon.getDrawable()).start();
    }

    /** Pauses the recording if it plays. */
    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        showStopped();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showStopped();
    }

    private void showStopped() {
        icon.setImageResource(R.drawable.broke_edit_voice);
    }
}
