package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on.
 */
public class NetWorkUtil {

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" (another mobile generation), "ethernet", or ""
     * when no network is connected.
     */
    public static String getCurrentNetworkType(Context context) {
        NetworkInfo info = AppUtil.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return mobileGeneration(info.getSubtype());
            default:
                return "";
        }
    }

    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
