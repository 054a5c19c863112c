package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Answer to a third-party login: "success" with the member, or a message that the account must be
 * bound first.
 */
public class SocialLoginEntity implements Serializable {
    private String message;
    private AccountEntity info;

    private static final long serialVersionUID = 1L;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AccountEntity getInfo() {
        return info;
    }

    public void setInfo(AccountEntity info) {
        this.info = info;
    }
}
