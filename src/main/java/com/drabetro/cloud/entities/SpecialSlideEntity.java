package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.b.a;
import com.cmstopcloud.librarys.b.e;
import com.cmstopcloud.librarys.b.g;

import java.io.Serializable;

@g(a = "specialslides")
public class SpecialSlideEntity extends SlideNewItem implements Serializable {

    @a
    @e
    private String specialid;

    @a
    private String created;

    @a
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
