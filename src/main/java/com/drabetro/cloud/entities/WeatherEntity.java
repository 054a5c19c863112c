/*
 * Holds a city's weather as seven Strings, each kept as text, with no parsing into numbers or
 * units.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Weather of a city, for the home weather header.
 */
public class WeatherEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String city;
    private String weather;
    /**
     * Both degrees and temperature are text; nothing here parses them into numbers, so any units
     * or signs stay inside the strings.
     */
    private String degrees;
    private String temperature;
    private String wind;
    private String humidity;
    /**
     * An image address as text.
     */
    private String thumb;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getDegrees() {
        return degrees;
    }

    public void setDegrees(String degrees) {
        this.degrees = degrees;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
