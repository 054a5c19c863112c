/*
 * Describes one department: its name, thumbnail, two rates, a total count and a list of answered
 * questions as NewBrokeItem entries. All values are kept as set, with no checks.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A department with its rates and answered questions.
 */
public class ConsultTwoDepartmentDetailEntity implements Serializable {
    private String name;
    private String thumb;
    /**
     * satisfaction and finish are Strings, so any rate arrives as text and callers must parse it
     * before doing arithmetic.
     */
    private String satisfaction;
    private String finish;
    /**
     * An int that reads 0 when unset; nothing here ties it to the size of answer.
     */
    private int total;
    /**
     * Null until setAnswer is called, so callers must handle null as well as an empty list.
     */
    private List<NewBrokeItem> answer;

    private static final long serialVersionUID = 1L;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<NewBrokeItem> getAnswer() {
        return answer;
    }

    public void setAnswer(List<NewBrokeItem> answer) {
        this.answer = answer;
    }
}
