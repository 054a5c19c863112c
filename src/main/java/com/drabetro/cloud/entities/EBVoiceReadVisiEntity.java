/*
 * Event object carrying a status code, drawn from the CLEAR or UPDATE constants, with an optional
 * menu id and title.
 */
package com.drabetro.cloud.entities;

/**
 * 播放语音广播
 * 新闻内容更新UI
 */
public class EBVoiceReadVisiEntity {
    public static final int CLEAR = 1; //内容清空更新
    public static final int UPDATE = 2; //内容更新

    public int status;
    public int menuId;
    public String title;

    public EBVoiceReadVisiEntity(int status, int menuId, String title){
        this.status = status;
        this.menuId = menuId;
        this.title = title;
    }

    /**
     * This form leaves menuId at 0 and title null, so receivers see default values for both.
     */
    public EBVoiceReadVisiEntity(int status){
        this.status = status;
    }
}
