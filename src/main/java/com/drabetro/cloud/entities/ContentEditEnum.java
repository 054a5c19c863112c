package com.drabetro.cloud.entities;

/**
 * Posted over EventBus after content was published, so the lists that show it reload.
 */
public enum ContentEditEnum {
    BROKE_ADD, CONSULT_ADD
}
