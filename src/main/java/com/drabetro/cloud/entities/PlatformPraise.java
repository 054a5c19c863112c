package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.b.a;
import com.cmstopcloud.librarys.b.f;
import com.cmstopcloud.librarys.b.g;

import java.io.Serializable;

@g(a ="platformpraise")
public class PlatformPraise implements Serializable{
    @a
    @f(a = false)
    private int newsid;
    @a
    private String contentid;

    private static final long serialVersionUID = 1L;

    public PlatformPraise() {
    }

    /**
     * Sets only contentid; newsid keeps 0 until set.
     */
    public PlatformPraise(String contentid) {
        this.contentid = contentid;
    }

    public int getNewsid() {
        return newsid;
    }

    public void setNewsid(int newsid) {
        this.newsid = newsid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }
}
