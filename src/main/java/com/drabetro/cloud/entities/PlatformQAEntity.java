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
    private String is_verify;
    private boolean hasAnswer;
    private List<PlatformQAEntity> children;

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
}
