/*
 * Slide item that extends SlideNewItem and is mapped to the specialslides table, adding three
 * columns of its own.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.MatchKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;

@Table(name = "specialslides")
public class SpecialSlideEntity extends SlideNewItem implements Serializable {

    /**
     * specialid carries the database library's MatchKey annotation and is the only field declared
     * here that does.
     */
    @Column
    @MatchKey
    private String specialid;

    /**
     * created is kept as a string, not a date type, so any parsing happens in callers.
     */
    @Column
    private String created;

    /**
     * pv is an int column and defaults to 0 until it is set.
     */
    @Column
    private int pv;

    private static final long serialVersionUID = 1L;

    public String getSpecialid() {
        return specialid;
    }

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }
}
