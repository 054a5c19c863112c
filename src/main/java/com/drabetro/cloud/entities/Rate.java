/*
 * Holds an aspect ratio as two ints, x over y.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An aspect ratio x:y.
 */
public class Rate implements Serializable {
    private int x;
    private int y;

    private static final long serialVersionUID = 1L;

    public Rate() {
    }

    /**
     * x comes first, so new Rate(16, 9) means 16:9; the empty constructor leaves both at 0.
     */
    public Rate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
