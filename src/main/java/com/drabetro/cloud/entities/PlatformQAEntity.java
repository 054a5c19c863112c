/*
 * Models a question to a public account as a tree. Each node holds its author fields and text, and
 * children holds further PlatformQAEntity nodes for answers and follow-ups, told apart by answer
 * (1 or 0). Every field is set and read as given. Nothing links hasAnswer to what children
 * contains.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A question to a public account, with its answers (children).
 */
public class PlatformQAEntity implements Serializable {
    private String faqid;
    private String accountId;
    private String memberId;
    private String question;
    private String type;
    /**
     * type and is_verify are Strings, so any check against them compares text, not numbers.
     */
    private String is_verify;
    /**
     * hasAnswer is a boolean, so its getter takes the JavaBeans is-prefix as isHasAnswer. It is
     * stored on its own and not derived from children, so both must be set to agree.
     */
    private boolean hasAnswer;
    /**
     * children nests the same type, so a reply can carry its own children. A walk over a thread
     * must recurse or loop until a node's children is null or empty.
     */
    private List<PlatformQAEntity> children;
    private String nickname;
    private String avatar;
    private String createdStr;
    /** 1 for the account's answer, 0 for a question or a follow-up. */
    private int answer;
    /**
     * images holds the question's image entries as Strings and stays null when none were set.
     */
    private List<String> images;

    private static final long serialVersionUID = 1L;

    public String getFaqid() {
        return faqid;
    }

    public void setFaqid(String faqid) {
        this.faqid = faqid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_verify() {
        return is_verify;
    }

    public void setIs_verify(String is_verify) {
        this.is_verify = is_verify;
    }

    public boolean isHasAnswer() {
        return hasAnswer;
    }

    public void setHasAnswer(boolean hasAnswer) {
        this.hasAnswer = hasAnswer;
    }

    public List<PlatformQAEntity> getChildren() {
        return children;
    }

    public void setChildren(List<PlatformQAEntity> children) {
        this.children = children;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreatedStr() {
        return createdStr;
    }

    public void setCreatedStr(String createdStr) {
        this.createdStr = createdStr;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
