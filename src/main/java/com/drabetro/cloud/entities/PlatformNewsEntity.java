/*
 * Serializable pairing of one PlatformDetailEntity account with one PlatformNewsDetailEntity
 * content object and a version string.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class PlatformNewsEntity implements Serializable {

    private PlatformDetailEntity account;
    private PlatformNewsDetailEntity content;
    private String version;

    /**
     * Fixed serialization version; the nested account and content objects must also be
     * serializable for Java serialization of this object to succeed.
     */
    private static final long serialVersionUID = 1L;

    public PlatformDetailEntity getAccount() {
        return account;
    }

    public void setAccount(PlatformDetailEntity account) {
        this.account = account;
    }

    public PlatformNewsDetailEntity getContent() {
        return content;
    }

    public void setContent(PlatformNewsDetailEntity content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
