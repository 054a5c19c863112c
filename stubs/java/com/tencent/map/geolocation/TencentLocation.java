/*
 * Stand-in for the Tencent location SDK: one location fix. The stand-in's fixes come from a
 * setting (see TencentLocationManager).
 */
package com.tencent.map.geolocation;

public interface TencentLocation {

    /** The fix is good. */
    int ERROR_OK = 0;
    /** No fix: the network could not be reached. */
    int ERROR_NETWORK = 1;

    double getLatitude();

    double getLongitude();

    String getNation();

    String getProvince();

    String getCity();

    String getDistrict();

    String getTown();

    String getVillage();

    String getStreet();

    String getStreetNo();
}
