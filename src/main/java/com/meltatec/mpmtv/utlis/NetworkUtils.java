/*
 * Answers connectivity questions from the system services: whether the active network is
 * connected, what kind it is, and the current Wi-Fi's name and access point. Connection state and
 * kind read the active NetworkInfo through the application's context, while the Wi-Fi values read
 * WifiManager's connection info. Nothing is kept between calls, so each answer is the system's
 * state at that moment, and isNetworkAvailable gives the same answer as isConnected.
 */
package com.meltatec.mpmtv.utlis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.meltatec.mpmtv.MyApplication;

/**
 * 网络状态工具类（需要 ACCESS_NETWORK_STATE；SSID/BSSID 需要 ACCESS_WIFI_STATE 和定位权限）
 * <br/>
 */
@SuppressWarnings("deprecation")
public class NetworkUtils {

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    /**
     * Null when the service is missing or no network is active; each caller reads null as not
     * connected.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.instance.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Whether the active network is connected.
     */
    @SuppressLint("MissingPermission")
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    /**
     * The kind of the active network: NETWORK_NO when not connected, NETWORK_WIFI, or for mobile
     * data 2G/3G by its radio type and NETWORK_4G for LTE, 5G and any newer or unrecognised
     * mobile type (the enum has no 5G); NETWORK_UNKNOWN for other connections (ethernet,
     * bluetooth...).
     */
    @SuppressLint("MissingPermission")
    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // Listed radio subtypes fall into the 2G and 3G groups; any subtype not listed, LTE
        // included, goes to the name check below.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NETWORK_3G;
            default:
                // Some devices report a 3G radio under a subtype code not listed above, but its
                // name still says so. For example, a subtype named "WCDMA" gives NETWORK_3G, while
                // an LTE subtype, whose name matches none of the three, gives NETWORK_4G.
                String name = info.getSubtypeName();
                if ("TD-SCDMA".equalsIgnoreCase(name) || "WCDMA".equalsIgnoreCase(name)
                        || "CDMA2000".equalsIgnoreCase(name)) {
                    return NetworkType.NETWORK_3G;
                }
                return NetworkType.NETWORK_4G;
        }
    }

    /**
     * The connected Wi-Fi's name without its quotes; "" when unknown (not on Wi-Fi, or, from
     * Android 8.1, without location permission the system answers "<unknown ssid>").
     */
    public static String getSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if ("<unknown ssid>".equals(ssid)) {
            return "";
        }
        return removeQuotes(ssid);
    }

    /**
     * The connected access point's MAC address, or "" when unknown.
     */
    public static String getBssid(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getBSSID() == null) {
            return "";
        }
        return removeQuotes(info.getBSSID());
    }

    @SuppressLint("MissingPermission")
    private static WifiInfo getWifiInfo(Context context) {
        // The Wi-Fi service is asked through the application context, whichever context the caller
        // passes.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    private static String removeQuotes(String value) {
        // Both ends must be separate characters: for a lone quote, startsWith and endsWith both
        // hold and substring(1, 0) would throw, so the length check returns it unchanged. A quoted
        // "Office" becomes Office, and an unquoted BSSID passes through unchanged.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }
}
