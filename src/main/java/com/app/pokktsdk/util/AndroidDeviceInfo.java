/*
 * Reports facts about the device and the host app: the current time, the app version, permission
 * and package checks, whether a connection exists and its generation, and the country name. The
 * connectivity methods share one lookup of the active network, which yields null when there is no
 * ConnectivityManager. The country is kept in a static field. It is filled on the first
 * getCountryName call, or whenever updateLocationInfo is called again.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Facts about the device and the host app that requests and rules depend on.
 */
public class AndroidDeviceInfo {

    /**
     * Null means the country has not been read yet. After updateLocationInfo it always holds
     * either a name or "Unknown", so getCountryName reads it only once.
     */
    private static volatile String countryName = null;

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * @return the host app's version name, "" when it has none
     */
    public static String appVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package may declare no version name, and then this is null.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPermissionAvailable(Context context, String permission) {
        return ManifestData.checkPermission(context, permission);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name returns false without asking the package manager.
        if (!TellalinUtils.hasValue(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Null means there is no active network, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * @return "Wifi", "2G", "3G", "4G", or "Unknown" for no connection or another kind
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "Unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi";
        }
        // Only mobile connections are graded by subtype, so any other connection type, such as
        // ethernet, reports "Unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "Unknown";
        }
        // For example, subtype LTE gives "4G", HSPAP gives "3G", and any subtype not listed below
        // falls to "Unknown".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "Unknown";
        }
    }

    /**
     * Reads the country from the mobile network or SIM, else from the device locale.
     */
    public static void updateLocationInfo(Context context) {
        String iso = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // The network country is preferred. If it is empty, the SIM country is used, and if
            // that is empty too, the locale fallback below applies.
            iso = TellalinUtils.hasValue(telephony.getNetworkCountryIso()) ? telephony.getNetworkCountryIso() : telephony.getSimCountryIso();
        }
        String name = TellalinUtils.hasValue(iso)
                ? new Locale("", iso).getDisplayCountry(Locale.ENGLISH)
                : Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        // A code that Locale cannot name gives an empty string, which is stored as "Unknown".
        countryName = TellalinUtils.hasValue(name) ? name : "Unknown";
    }

    /**
     * @return the country's English name, "Unknown" when it cannot be told
     */
    public static String getCountryName(Context context) {
        // Concurrent first calls may each read the country. Because the field is volatile, readers
        // see the last name written.
        if (countryName == null) {
            updateLocationInfo(context);
        }
        return countryName;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Callers treat a null result as no connection.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
