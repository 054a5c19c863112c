/*
 * Stores one read marker per contentid in its own table, keyed by readid; the two-argument
 * constructor fills contentid and readed and leaves readid at 0.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;

/**
 * A news item the user has opened (readed = 1), kept in newsReadedTable.
 */
@Table(name = "newsReadedTable")
public class NewReadedItem implements Serializable {
    @Column
    @PrimaryKey(assigned = false)
    private int readid;
    @Column
    private String contentid;
    /**
     * An int, not a boolean, so values other than 0 and 1 are not ruled out here.
     */
    @Column
    private int readed;

    private static final long serialVersionUID = 1L;

    /**
     * Kept next to the two-argument constructor, which would otherwise remove the implicit
     * no-argument one.
     */
    public NewReadedItem() {
    }

    public NewReadedItem(String contentid, int readed) {
        this.contentid = contentid;
        this.readed = readed;
    }

    public int getReadid() {
        return readid;
    }

    public void setReadid(int readid) {
        this.readid = readid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
