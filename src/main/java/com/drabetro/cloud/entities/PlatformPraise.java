/*
 * Database row that the library's Table annotation maps to the platformpraise table, storing a
 * content id string keyed by an int id.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;

@Table(name ="platformpraise")
public class PlatformPraise implements Serializable{
    /**
     * Marked as the primary key with assigned = false; the String constructor sets only contentid,
     * so newsid stays 0 until it is set.
     */
    @Column
    @PrimaryKey(assigned = false)
    private int newsid;
    @Column
    private String contentid;

    private static final long serialVersionUID = 1L;

    public PlatformPraise() {
    }

    /**
     * Stores the content id as given, with no null or empty check.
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
