/*
 * Serializable bean describing one platform account: names, ids, images, description, subscription
 * and content fields, plus flag-like values. Each field is set and read through plain accessors
 * with no validation, so any mix of nulls is possible. It is nested inside the list, news, ask-bar
 * and platform holders in this package.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class PlatformDetailEntity implements Serializable {

    private String accountName;
    private String accountId;
    private String bgimg;
    private String desc;
    private String avatar;
    private String type;
    /**
     * Counts are kept as strings, so callers must parse them before doing arithmetic, and a
     * non-numeric value fails there rather than here.
     */
    private String subscribeNum;
    /**
     * Yes/no style fields such as this one, is_verify, isblack and isFaq are strings, not
     * booleans; checks must compare string content, and an unset field is null rather than false.
     */
    private String issubscribed;
    private String areaId;
    private String platformName;
    private String contentTitle;
    private String contentTime;
    /**
     * Unlike the string counts, dotnum is an int and defaults to 0 when it is never set.
     */
    private int dotnum;
    private String station;
    /**
     * Underscore names are kept as they stand and the accessors mirror them, so bean-based mapping
     * uses is_verify and member_id as property names.
     */
    private String is_verify;
    private String member_id;
    private String siteid;
    private String isblack;
    /**
     * issubscribeNum is a string separate from subscribeNum; nothing keeps the two in step.
     */
    private String issubscribeNum;
    private String isFaq;
    private String faqDes;
    /**
     * Defaults to 0 if it is never set; no range is enforced.
     */
    private int bgmode;

    /**
     * Fixed serialization version, so serialized instances stay readable while it is unchanged;
     * changing it rejects older serialized data.
     */
    private static final long serialVersionUID = 1L;

    public int getBgmode() {
        return bgmode;
    }

    public void setBgmode(int bgmode) {
        this.bgmode = bgmode;
    }

    public String getFaqDes() {
        return faqDes;
    }

    public void setFaqDes(String faqDes) {
        this.faqDes = faqDes;
    }

    public String getIsFaq() {
        return isFaq;
    }

    public void setIsFaq(String isFaq) {
        this.isFaq = isFaq;
    }


    public String getBgimg() {
        return bgimg;
    }

    public void setBgimg(String bgimg) {
        this.bgimg = bgimg;
    }

    public String getIs_verify() {
        return is_verify;
    }

    public void setIs_verify(String is_verify) {
        this.is_verify = is_verify;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubscribeNum() {
        return subscribeNum;
    }

    public void setSubscribeNum(String subscribeNum) {
        this.subscribeNum = subscribeNum;
    }

    public String getIssubscribed() {
        return issubscribed;
    }

    public void setIssubscribed(String issubscribed) {
        this.issubscribed = issubscribed;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public int getDotnum() {
        return dotnum;
    }

    public void setDotnum(int dotnum) {
        this.dotnum = dotnum;
    }

    public String getContentTime() {
        return contentTime;
    }

    public void setContentTime(String contentTime) {
        this.contentTime = contentTime;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getIsblack() {
        return isblack;
    }

    public void setIsblack(String isblack) {
        this.isblack = isblack;
    }

    public String getIssubscribeNum() {
        return issubscribeNum;
    }

    public void setIssubscribeNum(String issubscribeNum) {
        this.issubscribeNum = issubscribeNum;
    }
}
