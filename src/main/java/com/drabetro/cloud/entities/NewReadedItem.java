package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.b.a;
import com.cmstopcloud.librarys.b.f;
import com.cmstopcloud.librarys.b.g;

import java.io.Serializable;

/**
 * A news item the user has opened (readed = 1), kept in newsReadedTable.
 */
@g(a = "newsReadedTable")
public class NewReadedItem implements Serializable {
    @a
    @f(a = false)
    private int readid;
    @a
    private String contentid;
    @a
    private int readed;

    private static final long serialVersionUID = 1L;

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
