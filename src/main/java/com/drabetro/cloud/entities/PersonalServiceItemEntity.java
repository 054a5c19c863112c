/*
 * Describes one service of a personal page and doubles as a database row. The @Column fields form
 * the stored row, while big_ico and from carry no @Column and so are not among the columns. Every
 * member is a plain getter or setter with no checks.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.MatchKey;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;

/**
 * A service shown on a personal page, kept in personalservice under the page's menu id with its
 * group (flag 2 grid, 3 overflow, 4 recommended).
 */
@Table(name = "personalservice")
public class PersonalServiceItemEntity implements Serializable {
    /**
     * sid is the row's primary key and is separate from id; nothing in this class ties one to the
     * other.
     */
    @Column
    @PrimaryKey(assigned = false)
    private int sid;
    @Column
    private int id;
    @Column
    private String name;
    @Column
    private String ico;
    @Column
    private String local;
    @Column
    private int recommend;
    @Column
    @MatchKey
    private int menuid;
    @Column
    private int number;
    /**
     * flag picks the group named in the class comment: 2 for grid, 3 for overflow, 4 for
     * recommended. The default 0 matches none of them.
     */
    @Column
    private int flag;
    @Column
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
