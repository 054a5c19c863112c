package com.drabetro.cloud.entities;

/**
 * Follow ("sunbscribe") or unfollow ("unsubscribe") pressed on the account at a list position.
 */
public class EBPlatformEntity {
    private int position;
    private String status;

    public EBPlatformEntity(int position, String status) {
        this.position = position;
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
