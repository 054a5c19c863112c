package com.drabetro.cloud.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.service.AudioPlayerService;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

/**
 * An audio item (app id 5): the article screen with a player. Play and pause go to the app's
 * audio service (EBAudioServiceEntity), which the screen starts; when the clip has played to its end (EBAudioUIEntity
 * SERVICE_AUDIO_OVER) the next audio item of the list shows here and plays.
 */
public class DetailNewsAudioActivity extends DetailNewsActivity {

    private TextView playView;
    private TextView nameView;
    private String audioUrl;
    private boolean playing;
    /** Set when the next item of the list is loaded to go on playing. */
    private boolean playWhenShown;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_detail_news_audio;
    }

    @Override
    protected void initView() {
        super.initView();
        playView = findView(R.id.detail_audio_play);
        playView.setOnClickListener(this);
        nameView = findView(R.id.detail_audio_name);
        startService(new Intent(this, AudioPlayerService.class));
    }

    @Override
    protected void showDetail(NewsDetailEntity data) {
        super.showDetail(data);
        audioUrl = StringUtils.isEmpty(data.getAudio_url()) ? newItem.getAudio_url() : data.getAudio_url();
        nameView.setText(data.getTitle());
        if (playWhenShown) {
            playWhenShown = false;
            play();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_audio_play) {
            if (playing) {
                pause();
            } else {
                play();
            }
        } else {
            super.onClick(v);
        }
    }

    private void play() {
        if (StringUtils.isEmpty(audioUrl)) {
            showToast(R.string.sourceiserror);
            return;
        }
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_NEXT,
                new EBAudioItemEntity(audioUrl, nameView.getText().toString())));
        playing = true;
        playView.setText(R.string.detail_audio_pause);
    }

    private void pause() {
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
        playing = false;
        playView.setText(R.string.detail_audio_play);
    }

    /**
     * The audio service's state: at the end of the clip the next audio item of the list plays.
     */
    public void onEventMainThread(EBAudioUIEntity entity) {
        if (entity.cmdType != AudioPlayerType.SERVICE_AUDIO_OVER || !playing) {
            return;
        }
        playing = false;
        playView.setText(R.string.detail_audio_play);
        for (int i = position + 1; i < list.size(); i++) {
            if (list.get(i).getAppid() == 5) {
                position = i;
                newItem = list.get(i);
                bottomView.loadNewsItem(2, newItem);
                playWhenShown = true;
                loadDetail();
                return;
            }
        }
    }
}
