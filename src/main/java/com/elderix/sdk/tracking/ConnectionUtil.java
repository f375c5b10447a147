/*
 * Maps the active Android network to a small integer code and to a display name. getNetworkType
 * asks ConnectivityManager for the active network and returns Wi-Fi or other for non-mobile
 * transports. It sorts mobile subtypes into 2G, 3G and 4G and leaves unlisted subtypes as plain
 * mobile. Any exception, such as a SecurityException when the network-state permission is missing,
 * yields NONE.
 */
package com.elderix.sdk.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network types as the SDK counts them: 0 none, 1 mobile of unknown generation, 2 Wi-Fi, 3 2G,
 * 4 3G, 5 4G or better, 6 other. Wi-Fi and 4G are the preferred ones for downloads.
 */
public final class ConnectionUtil {

    public static final int NONE = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 2;
    public static final int MOBILE_2G = 3;
    public static final int MOBILE_3G = 4;
    public static final int MOBILE_4G = 5;
    public static final int OTHER = 6;

    private ConnectionUtil() {
    }

    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager, no active network and a network that is not connected all count as
            // NONE.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return WIFI;
            }
            // Any transport other than Wi-Fi or mobile, such as Ethernet or Bluetooth, becomes
            // OTHER.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return OTHER;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return MOBILE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return MOBILE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                // NR is reported as MOBILE_4G, since there is no separate code for it.
                case TelephonyManager.NETWORK_TYPE_NR:
                    return MOBILE_4G;
                default:
                    // Subtypes not listed, such as EVDO_B, EHRPD or IWLAN, come back as MOBILE
                    // (1).
                    return MOBILE;
            }
        } catch (Throwable t) {
            return NONE;
        }
    }

    public static String getNetworkName(int type) {
        switch (type) {
            case NONE: return "NONE";
            case MOBILE: return "MOBILE";
            case WIFI: return "WIFI";
            case MOBILE_2G: return "2G";
            case MOBILE_3G: return "3G";
            case MOBILE_4G: return "4G";
            // Any code outside 0 to 5, including OTHER's own 6, prints as "OTHER".
            default: return "OTHER";
        }
    }

    public static boolean isConnected(int type) {
        // Every code except NONE counts as connected, OTHER and plain MOBILE included.
        return type != NONE;
    }
}
