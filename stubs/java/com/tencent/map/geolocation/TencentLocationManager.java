/*
 * Stand-in for the Tencent location SDK: reports the device's place, taken from Java system
 * properties instead of GPS or network positioning. Properties: location.latitude,
 * location.longitude, location.nation, location.province, location.city, location.district,
 * location.town, location.village, location.street, location.streetNo; each one left unset keeps
 * its part of the default place (Tian'anmen Square, Beijing). Setting location.error to a number
 * other than 0 makes every fix fail with that error code instead.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {

    private static TencentLocationManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> updates =
            new HashMap<TencentLocationListener, Runnable>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /**
     * Sends listener a fix on the main thread at once, then one every request interval until
     * removeUpdates. A listener already registered is re-registered with the new request.
     * Returns 0 (request accepted).
     */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                int error = Integer.getInteger("location.error", TencentLocation.ERROR_OK);
                if (error == TencentLocation.ERROR_OK) {
                    listener.onLocationChanged(new SettingLocation(), error, "OK");
                } else {
                    listener.onLocationChanged(null, error, "location.error=" + error);
                }
                if (updates.get(listener) == this) {
                    handler.postDelayed(this, Math.max(1000, request.getInterval()));
                }
            }
        };
        updates.put(listener, report);
        handler.post(report);
        return 0;
    }

    /** Stops the fixes of listener. */
    public void removeUpdates(TencentLocationListener listener) {
        Runnable report = updates.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    /** A fix made from the location.* system properties. */
    private static class SettingLocation implements TencentLocation {
        private final double latitude = Double.parseDouble(System.getProperty("location.latitude", "39.9055"));
        private final double longitude = Double.parseDouble(System.getProperty("location.longitude", "116.3976"));
        private final String nation = System.getProperty("location.nation", "中国");
        private final String province = System.getProperty("location.province", "北京市");
        private final String city = System.getProperty("location.city", "北京市");
        private final String district = System.getProperty("location.district", "东城区");
        private final String town = System.getProperty("location.town", "东华门街道");
        private final String village = System.getProperty("location.village", "");
        private final String street = System.getProperty("location.street", "东长安街");
        private final String streetNo = System.getProperty("location.streetNo", "1号");

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getNation() {
            return nation;
        }

        @Override
        public String getProvince() {
            return province;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getDistrict() {
            return district;
        }

        @Override
        public String getTown() {
            return town;
        }

        @Override
        public String getVillage() {
            return village;
        }

        @Override
        public String getStreet() {
            return street;
        }

        @Override
        public String getStreetNo() {
            return streetNo;
        }
    }
}
