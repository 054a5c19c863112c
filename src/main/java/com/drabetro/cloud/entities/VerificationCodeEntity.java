package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Answer to a verification code request.
 */
public class VerificationCodeEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
