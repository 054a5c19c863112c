/*
 * Holds one page of the member's own questions as a list of ConsultDetailEntity items, plus a flag
 * telling whether a further page exists.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the member's own questions.
 */
public class ConsultMyQuestionDataEntity implements Serializable {
    private List<ConsultDetailEntity> data;
    /**
     * False by default, so a page whose flag was never set reads as the last page.
     */
    private boolean nextpage;

    private static final long serialVersionUID = 1L;

    public List<ConsultDetailEntity> getData() {
        return data;
    }

    public void setData(List<ConsultDetailEntity> data) {
        this.data = data;
    }

    public boolean isNextpage() {
        return nextpage;
    }

    public void setNextpage(boolean nextpage) {
        this.nextpage = nextpage;
    }
}
