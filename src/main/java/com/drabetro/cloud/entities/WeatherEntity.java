package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Weather of a city, for the home weather header.
 */
public class WeatherEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
