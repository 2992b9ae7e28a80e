/*
 * Keeps one process-wide connectivity service, stored by initialize, and sorts the active
 * connection into a NetworkSpeed class. A missing service or a disconnected network gives NONE,
 * any connected type other than mobile gives the fastest class, and a mobile connection is classed
 * by its radio subtype.
 */
package com.elrorix.android.utils;

import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Device and network facts read through the system services handed over at start.
 */
public class OsInfo {

    /** The class of the current connection, fastest first. */
    public enum NetworkSpeed {
        FASTER_LIKE_WIFI, FAST_LIKE_4G, BASIC_LIKE_3G, SLOW_LIKE_2G, NONE
    }

    private static final OsInfo INSTANCE = new OsInfo();

    /**
     * Null until initialize runs; getNetworkSpeed reports NONE while it stays null.
     */
    private ConnectivityManager connectivityManager;

    private OsInfo() {
    }

    public static OsInfo instance() {
        return INSTANCE;
    }

    /** Only the connectivity service is needed; the mobile subtype comes from its NetworkInfo. */
    public void initialize(ConnectivityManager connectivityManager, TelephonyManager telephonyManager,
            ContentResolver contentResolver) {
        this.connectivityManager = connectivityManager;
    }

    /** NONE before initialize or without a connection. */
    public NetworkSpeed getNetworkSpeed() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkSpeed.NONE;
        }
        // Any connected type that is not mobile, such as Wi-Fi or Ethernet, counts as the fastest
        // class without looking at its subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkSpeed.FASTER_LIKE_WIFI;
        }
        int subtype = info.getSubtype();
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkSpeed.FAST_LIKE_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkSpeed.BASIC_LIKE_3G;
            // Every subtype not listed above lands here, including unknown ones and subtypes added
            // to the platform later. For example, NETWORK_TYPE_EDGE gives SLOW_LIKE_2G.
            default:
                return NetworkSpeed.SLOW_LIKE_2G;
        }
    }
}
