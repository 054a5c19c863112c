/*
 * Plain serializable bean for the member record, filled through setters. The nested EncodeInfo
 * carries a timestamp, nonce and sign as strings. It holds no logic, so any check for a missing
 * field, such as a null encodeInfo, is left to callers.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * The signed-in member as the server returns it and as the app keeps it.
 */
public class AccountEntity implements Serializable {
    /**
     * The member id is held as text rather than as a number.
     */
    private String memberid;
    private String nickname;
    private String thumb;
    private String mobile;
    private String gender;
    /**
     * Stays null until set, so callers must check it before reading timestamp, nonce or sign.
     */
    private EncodeInfo encodeInfo;

    /**
     * Fixed at 1 so that serialized copies still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public EncodeInfo getEncodeInfo() {
        return encodeInfo;
    }

    public void setEncodeInfo(EncodeInfo encodeInfo) {
        this.encodeInfo = encodeInfo;
    }

    /**
     * Signature data a web page may ask for to check the member (userGetEncryptInfo).
     */
    public static class EncodeInfo implements Serializable {
        /**
         * All three parts, timestamp included, are held as text.
         */
        private String timestamp;
        private String nonce;
        private String sign;

        private static final long serialVersionUID = 1L;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getNonce() {
            return nonce;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
