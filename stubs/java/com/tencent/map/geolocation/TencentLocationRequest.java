/*
 * Stand-in for the Tencent location SDK: how often and how detailed the fixes of a request are.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private long interval = 10000;
    private int requestLevel;
    private boolean allowCache;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Copies the settings of from into to, and returns to. */
    public static TencentLocationRequest copy(TencentLocationRequest to, TencentLocationRequest from) {
        to.interval = from.interval;
        to.requestLevel = from.requestLevel;
        to.allowCache = from.allowCache;
        return to;
    }

    /** Milliseconds between fixes. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** How much address a fix carries; the stand-in always gives the full address. */
    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    /** Whether a recent fix may be reused; the stand-in always reads the setting anew. */
    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }
}
