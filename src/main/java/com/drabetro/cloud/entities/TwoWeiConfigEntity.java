package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Which of the official Weibo (showwb) and WeChat (showwx) lists are shown (1) or not (0).
 */
public class TwoWeiConfigEntity implements Serializable {
    private int showwb;
    private int showwx;

    private static final long serialVersionUID = 1L;

    public int getShowwb() {
        return showwb;
    }

    public void setShowwb(int showwb) {
        this.showwb = showwb;
    }

    public int getShowwx() {
        return showwx;
    }

    public void setShowwx(int showwx) {
        this.showwx = showwx;
    }
}
