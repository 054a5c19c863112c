package com.drabetro.cloud.base;

import android.content.Context;
import android.media.MediaPlayer;

import com.cmstopcloud.librarys.utils.AppUtil;
import com.drabetro.cloud.entities.IndicatorEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data the screens share while the app runs: the start data, the home menus and their update
 * marks (kept on disk as well, so a restarted process finds them), and the audio players and
 * audio views of the detail screen on show.
 */
public class AppData {
    private static final String START_KEY = "splash_start_entity";
    private static final String MENU_KEY = "splash_menu_entity";
    private static final String SUB_KEY = "menu_indicator_entity";

    private static AppData instance;

    private SplashStartEntity splashStartEntity;
    private SplashMenuEntity splashMenuEntity;
    private IndicatorEntity subEntity;
    private final Map<String, Object> playerMap = new LinkedHashMap<>();
    private final Map<String, Object> brokeAudioViewMap = new LinkedHashMap<>();
    private final Map<String, Object> brokeDetailAudioViewMap = new LinkedHashMap<>();

    public static synchronized AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    /** The start data, or null before the first start has loaded it. */
    public SplashStartEntity getSplashStartEntity(Context context) {
        if (splashStartEntity == null) {
            splashStartEntity = (SplashStartEntity) AppUtil.loadDataFromLocate(context, START_KEY);
        }
        return splashStartEntity;
    }

    public void setSplashStartEntity(Context context, SplashStartEntity entity) {
        splashStartEntity = entity;
        AppUtil.saveDataToLocate(context, START_KEY, entity);
    }

    /** The home menus, or null before the first start has loaded them. */
    public SplashMenuEntity getSplashMenuEntity(Context context) {
        if (splashMenuEntity == null) {
            splashMenuEntity = (SplashMenuEntity) AppUtil.loadDataFromLocate(context, MENU_KEY);
        }
        return splashMenuEntity;
    }

    public void setSplashMenuEntity(Context context, SplashMenuEntity entity) {
        splashMenuEntity = entity;
        AppUtil.saveDataToLocate(context, MENU_KEY, entity);
    }

    /** The menus' update marks last loaded with the menus. */
    public IndicatorEntity getSubEntity(Context context) {
        if (subEntity == null) {
            subEntity = (IndicatorEntity) AppUtil.loadDataFromLocate(context, SUB_KEY);
        }
        return subEntity;
    }

    public void setSubEntity(Context context, IndicatorEntity entity) {
        subEntity = entity;
        AppUtil.saveDataToLocate(context, SUB_KEY, entity);
    }

    public void addPlayerMap(String key, MediaPlayer player) {
        playerMap.put(key, player);
    }

    /** The detail screen's audio players by their audio address. */
    public Map<String, Object> getPlayerMap() {
        return playerMap;
    }

    /** Releases the players and forgets them. */
    public void clearPlayerMap() {
        for (Object player : playerMap.values()) {
            ((MediaPlayer) player).release();
        }
        playerMap.clear();
    }

    public void addBrokeAudioViewMap(String key, Object audioView) {
        brokeAudioViewMap.put(key, audioView);
    }

    /** The tip detail's audio views by their audio address. */
    public Map<String, Object> getBrokeAudioViewMap() {
        return brokeAudioViewMap;
    }

    public void clearBrokeAudioViewMap() {
        brokeAudioViewMap.clear();
    }

    public void addBrokeDetailAudioViewMap(String key, Object audioView) {
        brokeDetailAudioViewMap.put(key, audioView);
    }

    /** The consult detail's audio views by their audio address. */
    public Map<String, Object> getBrokeDetailAudioViewMap() {
        return brokeDetailAudioViewMap;
    }

    public void clearBrokeDetailAudioViewMap() {
        brokeDetailAudioViewMap.clear();
    }
}
