package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Answer to a verification code request. The callers only learn that the code was sent, so it
 * declares no fields.
 */
public class VerificationCodeEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
