/*
 * Tracks wifi and mobile connectivity in two static flags, updated by network-change broadcasts
 * and by isNetworkConnected(), and announces each broadcast as AppEvent.ConnectivityChanged on the
 * app event bus. isMobileDataOnly reads only these flags, so its answer is as recent as the last
 * broadcast or query, and both flags start false. isFastConnection and isAirplaneModeOn query the
 * system afresh on every call.
 */
package de.ixvoza.mobiletv.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.net.ConnectivityManagerCompat;
import android.telephony.TelephonyManager;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.event.AppEvent;

public final class ConnectivityReceiver extends BroadcastReceiver {

    private static final String logTag = ConnectivityReceiver.class.getSimpleName();

    private static boolean wifiConnected = false;

    private static boolean mobileConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // The NetworkInfo describes the network this broadcast is about; null clears both flags.
        // Other network types leave both flags as they were, but the event is still posted.
        NetworkInfo activeNetwork = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(manager, intent);

        if (activeNetwork == null) {
            wifiConnected = false;
            mobileConnected = false;
            Log.log(logTag, "connection changed - no connection");
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiConnected = activeNetwork.isConnected();
            Log.log(logTag, "connection changed - wifi: " + activeNetwork.isConnected());
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            mobileConnected = activeNetwork.isConnected();
            Log.log(logTag, "connection changed - mobile: " + activeNetwork.isConnected());
        }

        // Any exception thrown by the post is swallowed, so onReceive always returns normally.
        try {
            BaseApplication.eventBus.post(AppEvent.ConnectivityChanged);
        } catch (Exception e) {
        }
    }


    /**
     * Only an active wifi or mobile network can yield true; any other connected type returns
     * false. Only the flag of the active type is refreshed: with wifi active, wifiConnected is
     * updated and mobileConnected keeps its last value.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null) {
            return false;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiConnected = activeNetwork.isConnected();
            return activeNetwork.isConnected();
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            mobileConnected = activeNetwork.isConnected();
            return activeNetwork.isConnected();
        }

        return false;
    }

    /**
     * Example: an earlier mobile broadcast set mobileConnected true and a wifi broadcast then
     * reports disconnected, so this returns true until another broadcast or query changes a flag.
     */
    public static boolean isMobileDataOnly() {
        return !wifiConnected && mobileConnected;
    }

    /**
     * Wifi always counts as fast. On mobile, EVDO, the HSPA family, UMTS, eHRPD and LTE count as
     * fast, while 1xRTT, CDMA, EDGE, GPRS, iDEN and unlisted subtypes count as slow. Any other
     * network type returns false.
     */
    public static boolean isFastConnection() {
        ConnectivityManager conn = (ConnectivityManager) BaseApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conn.getActiveNetworkInfo();

        if (activeNetwork == null) {
            return false;
        }

        int networkType = activeNetwork.getType();
        int networkSubType = activeNetwork.getSubtype();

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            switch (networkSubType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Subtypes not named above, newer ones included, land here and count as slow.
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    public static boolean isAirplaneModeOn() {
        // From API 17 the airplane-mode setting lives in Settings.Global, earlier in
        // Settings.System; the version check is why the NewApi lint is suppressed. A missing
        // setting defaults to 0 and reads as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(BaseApplication.instance.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.System.getInt(BaseApplication.instance.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
    }
}
