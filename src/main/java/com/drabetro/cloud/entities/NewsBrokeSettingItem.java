/*
 * Keeps the settings as plain values with no checks; the two switches are ints rather than
 * booleans, so each starts at 0 and may hold any int.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Tip settings: comments on, read counts shown, and the notice text.
 */
public class NewsBrokeSettingItem implements Serializable {
    private int enable_comment;
    private int is_show_pv;
    /**
     * Null until set, so a caller that shows it has to allow for that.
     */
    private String notice;

    private static final long serialVersionUID = 1L;

    public int getEnable_comment() {
        return enable_comment;
    }

    public void setEnable_comment(int enable_comment) {
        this.enable_comment = enable_comment;
    }

    public int getIs_show_pv() {
        return is_show_pv;
    }

    public void setIs_show_pv(int is_show_pv) {
        this.is_show_pv = is_show_pv;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
