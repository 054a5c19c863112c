/*
 * Stand-in for the Tencent location SDK: hears the fixes of a location request.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    /** A fix, or error (not TencentLocation.ERROR_OK) with its reason. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    /** A location source (GPS, Wi-Fi, cell) changed state. */
    void onStatusUpdate(String name, int status, String desc);
}
