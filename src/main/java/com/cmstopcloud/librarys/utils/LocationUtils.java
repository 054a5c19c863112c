package com.cmstopcloud.librarys.utils;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * Keeps the device's last known place for screens that only read it (tips, sign-in, the web
 * bridge). startLocation takes one fix through the Tencent location service; until a fix has
 * arrived getLocation is null.
 */
public class LocationUtils implements TencentLocationListener {

    /** Request level with the full address (nation down to street number). */
    private static final int LEVEL_ADMIN_AREA = 3;

    private static LocationUtils instance;
    private volatile TencentLocation location;
    private TencentLocationManager manager;

    private LocationUtils() {
    }

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /** The last fix, or null when none has arrived yet. */
    public TencentLocation getLocation() {
        return location;
    }

    /**
     * Asks the location service for one fix with the full address; getLocation returns it once it
     * arrives. Started when the app starts.
     */
    public void startLocation(Context context) {
        manager = TencentLocationManager.getInstance(context.getApplicationContext());
        manager.requestLocationUpdates(TencentLocationRequest.create()
                .setRequestLevel(LEVEL_ADMIN_AREA).setAllowCache(true), this);
    }

    @Override
    public void onLocationChanged(TencentLocation fix, int error, String reason) {
        if (error == TencentLocation.ERROR_OK && fix != null) {
            location = fix;
            if (manager != null) {
                manager.removeUpdates(this);
            }
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
