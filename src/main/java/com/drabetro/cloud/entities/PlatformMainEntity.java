/*
 * Gathers what a public account's home needs in one object: the account, its categories, the
 * article list, its services and share data in the nested ShareEntity. Each part is set and
 * returned as given. Any part is null until it is set, so readers must check it before use.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A public account's home: account, categories, articles, services and share data.
 */
public class PlatformMainEntity implements Serializable {
    private PlatformDetailEntity account;
    /**
     * category is a bare List of PlatformCategoryEntity, while content wraps the articles in a
     * PlatformItemListEntity instead.
     */
    private List<PlatformCategoryEntity> category;
    private PlatformItemListEntity content;
    private PlatformServiceEntity service;
    private ShareEntity share;

    private static final long serialVersionUID = 1L;

    public PlatformDetailEntity getAccount() {
        return account;
    }

    public void setAccount(PlatformDetailEntity account) {
        this.account = account;
    }

    public List<PlatformCategoryEntity> getCategory() {
        return category;
    }

    public void setCategory(List<PlatformCategoryEntity> category) {
        this.category = category;
    }

    public PlatformItemListEntity getContent() {
        return content;
    }

    public void setContent(PlatformItemListEntity content) {
        this.content = content;
    }

    public PlatformServiceEntity getService() {
        return service;
    }

    public void setService(PlatformServiceEntity service) {
        this.service = service;
    }

    public ShareEntity getShare() {
        return share;
    }

    public void setShare(ShareEntity share) {
        this.share = share;
    }

    /**
     * ShareEntity is static, so it can be created on its own with new
     * PlatformMainEntity.ShareEntity(). It holds the title, desc, url and avater used for the
     * share data.
     */
    public static class ShareEntity implements Serializable {
        private String title;
        private String desc;
        private String url;
        private String avater;

        private static final long serialVersionUID = 1L;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAvater() {
            return avater;
        }

        public void setAvater(String avater) {
            this.avater = avater;
        }
    }
}
