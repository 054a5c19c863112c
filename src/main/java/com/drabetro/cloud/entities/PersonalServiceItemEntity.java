package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.b.a;
import com.cmstopcloud.librarys.b.e;
import com.cmstopcloud.librarys.b.f;
import com.cmstopcloud.librarys.b.g;

import java.io.Serializable;

/**
 * A service shown on a personal page, kept in personalservice under the page's menu id with its
 * group (flag 2 grid, 3 overflow, 4 recommended).
 */
@g(a = "personalservice")
public class PersonalServiceItemEntity implements Serializable {
    @a
    @f(a = false)
    private int sid;
    @a
    private int id;
    @a
    private String name;
    @a
    private String ico;
    @a
    private String local;
    @a
    private int recommend;
    @a
    @e
    private int menuid;
    @a
    private int number;
    @a
    private int flag;
    @a
    private int servicepos;
    private String big_ico;
    private String from;

    private static final long serialVersionUID = 1L;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getServicepos() {
        return servicepos;
    }

    public void setServicepos(int servicepos) {
        this.servicepos = servicepos;
    }

    public String getBig_ico() {
        return big_ico;
    }

    public void setBig_ico(String big_ico) {
        this.big_ico = big_ico;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
