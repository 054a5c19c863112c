package com.drabetro.cloud.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.TimeUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.utils.LogUtils;
import com.wondertek.cj_yun.R;

import java.io.IOException;

/**
 * A recording of a question: its number and length, and a button that plays and pauses it through
 * the player bound to it. A recording still being converted on the server can't be played yet.
 */
public class ConsultTwoDetailAudioView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ConsultTwoDetailAudioView";
    private final boolean playable;
    private final TextView playButton;
    private MediaPlayer player;
    private String path;
    private boolean prepared;
    /** A tap asked to play while the player was still preparing. */
    private boolean startWhenPrepared;

    /**
     * @param playable whether the recording is ready on the server
     * @param index    its place among the question's recordings, from 0
     * @param playtime its length in seconds
     */
    public ConsultTwoDetailAudioView(Context context, boolean playable, int index, int playtime) {
        super(context);
        this.playable = playable;
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_consult_audio, this, true);
        playButton = (TextView) findViewById(R.id.consult_audio_play);
        ((TextView) findViewById(R.id.consult_audio_name)).setText(context.getString(R.string.consult_audio_name, index + 1));
        ((TextView) findViewById(R.id.consult_audio_time)).setText(playable
                ? TimeUtils.convertMilliSecondToMinute2(playtime * 1000) : context.getString(R.string.media_transcoding));
        playButton.setOnClickListener(this);
    }

    /** The player that plays the recording at path (a URL). */
    public void bindPlayer(MediaPlayer mediaPlayer, String audioPath) {
        player = mediaPlayer;
        path = audioPath;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText(R.string.consult_audio_play);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!playable || player == null) {
            ToastUtils.show(getContext(), getContext().getString(R.string.media_transcoding));
        } else if (prepared && player.isPlaying() || startWhenPrepared) {
            pausePlay();
        } else {
            play();
        }
    }

    private void play() {
        try {
            if (prepared) {
                player.start();
            } else {
                startWhenPrepared = true;
                player.setDataSource(path);
                player.prepareAsync();
            }
            playButton.setText(R.string.consult_audio_pause);
        } catch (IOException | RuntimeException e) {
            LogUtils.warn(TAG, e);
            startWhenPrepared = false;
            player.reset();
            ToastUtils.show(getContext(), getContext().getString(R.string.consult_audio_fail));
        }
    }

    /** Pauses the recording if it plays, or keeps it from starting once prepared. */
    public void pausePlay() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        playButton.setText(R.string.consult_audio_play);
    }
}
