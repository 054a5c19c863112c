package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An item of the platform home list.
 */
public class PlatformItem implements Serializable {
    private static final long serialVersionUID = 1L;
}
