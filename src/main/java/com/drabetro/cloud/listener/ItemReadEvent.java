package com.drabetro.cloud.listener;

/**
 * Posted through EventBus when a list row has been read; the news lists mark the row at position
 * (an index of their adapter's items) as read.
 */
public class ItemReadEvent {
    public int position;

    public ItemReadEvent(int position) {
        this.position = position;
    }
}
