/*
 * Carries the start data of the consult area as eight independent values with plain getters and
 * setters. None of the setters check or clamp what they receive. Unset ints read 0, the boolean
 * reads false and the String reads null.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Start data of the consult area.
 */
public class ConsultStartDataEntity implements Serializable {
    private int style;
    /**
     * The only boolean here; by the bean naming rule its getter is isIs_force rather than
     * getIs_force.
     */
    private boolean is_force;
    private int force_id;
    /**
     * Held as an int despite its name, so it holds no fractional value.
     */
    private int float1;
    private int level;
    /**
     * Kept as an int, not a boolean like is_force, so callers compare numbers and an unset value
     * reads 0.
     */
    private int is_column;
    private int column_first;
    private String column_url;

    /**
     * A fixed value keeps Java serialization from rejecting stored objects because it computed a
     * different class version.
     */
    private static final long serialVersionUID = 1L;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isIs_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public int getForce_id() {
        return force_id;
    }

    public void setForce_id(int force_id) {
        this.force_id = force_id;
    }

    public int getFloat1() {
        return float1;
    }

    public void setFloat1(int float1) {
        this.float1 = float1;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIs_column() {
        return is_column;
    }

    public void setIs_column(int is_column) {
        this.is_column = is_column;
    }

    public int getColumn_first() {
        return column_first;
    }

    public void setColumn_first(int column_first) {
        this.column_first = column_first;
    }

    public String getColumn_url() {
        return column_url;
    }

    public void setColumn_url(String column_url) {
        this.column_url = column_url;
    }
}
