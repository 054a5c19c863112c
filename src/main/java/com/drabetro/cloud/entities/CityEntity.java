package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Cities grouped by letter, for the city picker of the home weather header.
 */
public class CityEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class CityGroup implements Serializable {
        private static final long serialVersionUID = 1L;

        public static class City implements Serializable {
            private static final long serialVersionUID = 1L;
        }
    }
}
