package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An area of the area list.
 */
public class CityName implements Serializable {
    private static final long serialVersionUID = 1L;
}
