/*
 * Reads text aloud with the iFlytek SpeechSynthesizer, one segment at a time. setContent splits
 * the text with StringUtils.splitStringToList using segmentLength. speak hands the piece at
 * segmentIndex to the synthesizer and advances the index. The listener's onCompleted then calls
 * speak again until every piece is read, marks the player finished and posts a VoiceReadEvent.
 * Callers must set content before speak, and stop destroys the synthesizer and rewinds the index.
 */
package com.drabetro.cloud.utils;

import android.content.Context;
import android.os.Bundle;

import com.drabetro.common.VoiceReadEvent;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 讯飞语音合成类
 *
 */
public class SpeechPlayer {

    private SpeechSynthesizer synthesizer;
    private Context appContext;
    /**
     * started becomes true on the first speak and gates resume; only stop clears it.
     */
    private boolean started = false;
    private boolean playing = false;
    /**
     * finished is set only when onCompleted finds every segment spoken, and each speak clears it
     * again.
     */
    private boolean finished = false;
    private List<String> segments = new ArrayList<String>();
    /**
     * Index of the next segment to speak, not the one playing: speak advances it right after
     * starting playback.
     */
    private int segmentIndex = 0;
    /**
     * Static, so changing it affects every player's later setContent calls but not segments
     * already split.
     */
    public static int segmentLength = 500;

    /**
     * 构造器
     */
    public SpeechPlayer(Context context) {
        initSynthesizer(context);
    }

    /**
     * 初始化，设置语音播放参数
     */
    public void initSynthesizer(Context context) {
        appContext = context.getApplicationContext();

        // 通过识别码把APIKey初始化到App中
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
        // 1.获取合成对象
        synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        if (synthesizer != null) {
            // 设置在线合成发音人
            // 2.设置参数
            synthesizer.setParameter("engine_type", "cloud");
            synthesizer.setParameter("voice_name", "xiaoyu");
            // 设置合成语速
            synthesizer.setParameter("speed", "50");
            // 设置合成音调
            synthesizer.setParameter("pitch", "50");
            // 设置合成音量
            synthesizer.setParameter("volume", "50");
            // 设置播放器音频流类型
            synthesizer.setParameter("stream_type", "3");
        }
    }

    /**
     * 朗读
     */
    public void speak() {
        // 3.合成
        if (synthesizer == null && appContext != null) {
            initSynthesizer(appContext);
        }
        if (synthesizer != null && segments != null && segments.size() > 0 && !StringUtils.isEmpty(segments.get(segmentIndex))) {
            // Needs segmentIndex below segments.size(); onCompleted keeps this by checking
            // isAllSpoken before calling speak again. The returned code is only logged.
            int code = synthesizer.startSpeaking(segments.get(segmentIndex), listener);
            started = true;
            playing = true;
            finished = false;
            LogUtils.error("speech", "code=" + code);
            segmentIndex++;
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        if (synthesizer != null && started) {
            synthesizer.resumeSpeaking();
            playing = true;
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (synthesizer != null) {
            synthesizer.pauseSpeaking();
            playing = false;
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
            started = false;
            playing = false;
        }
        // Rewinding the index means a later speak starts from the first segment.
        reset();
    }

    /**
     * 重置读取段索引
     */
    public void reset() {
        segmentIndex = 0;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 设置要播放的内容
     */
    public void setContent(String content) {
        segments = StringUtils.splitStringToList(content, segmentLength);
        reset();
    }

    /**
     * 返回true，表示所有内容已经读过了
     */
    public boolean isAllSpoken() {
        // With three segments, segmentIndex is 3 once the third speak has started, so this returns
        // true when that third piece completes.
        return segments == null || segmentIndex >= segments.size();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 监听
     */
    private com.iflytek.cloud.SynthesizerListener listener = new SynthesizerListener() {

        /** 结束 */
        @Override
        public void onCompleted(SpeechError error) {
            if (isAllSpoken()) {
                playing = false;
                finished = true;
                // The event is built with the value 3 and posted on the default EventBus.
                EventBus.getDefault().post(new VoiceReadEvent(3));
            } else {
                // 如果这次不是读的最后一段，继续读下一段
                speak();
                playing = true;
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {

        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onSpeakResumed() {

        }
    };
}
