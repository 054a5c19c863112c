/*
 * Event object carrying an int action code; the constants define four codes, but the constructor
 * stores any int without checking it.
 */
package com.drabetro.cloud.entities;

/**
 * 播放语音广播事件
 * Action通知
 */
public class EBVoiceReadActionEntity {
    public static final int START = 1;      //播放/续播
    public static final int PLAY_PAUSE = 2; //播放暂停
    public static final int PAUSE = 3;      //暂停
    public static final int STOP  = 4;      //停止

    public int action;

    public EBVoiceReadActionEntity(int action){
        this.action = action;
    }
}
