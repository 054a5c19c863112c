package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.LoginType;

/**
 * Posted over EventBus when a login screen closes: where the login was started from and whether it
 * succeeded.
 */
public class LoginAccountEntity {
    public LoginType loginType;
    public boolean isSuccess;

    public LoginAccountEntity(LoginType loginType, boolean isSuccess) {
        this.loginType = loginType;
        this.isSuccess = isSuccess;
    }
}
