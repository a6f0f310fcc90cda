/*
 * Public entry points for finding the device's phone number. identify asks the identity service to
 * resolve it over the mobile network. The SMS route works in two steps: requestTan has an SMS with
 * a TAN sent to a given number, and fetchMsisdnForTan trades that TAN for the identification. Both
 * routes key their requests and stored results by the MD5 hex of the Android ID. Successful
 * results are saved through SharedPersistance.
 */
package com.zalmeto.modules.uuid;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class UUIDService {

    private static final String TAG = UUIDService.class.getSimpleName();

    public static IdentificationData identify(Context ctx, String userAgent, String appId, String user, String password){
            return identifyViaMnc(ctx, userAgent, appId, user, password);
    }

    public static int requestTan(Context ctx, String userAgent, String appId, String user, String password, String msisdn){
        // A rejected number returns -1 without a request, the same value sendSms returns when no
        // response arrives.
        if (!UUIDUtil.isValidMsisdn(msisdn)){
            Log.e(TAG,String.format("msisdn: %s is not valid", msisdn));
            return -1;
        }
        Log.i(TAG, String.format("About to request a tan for msisdn: %s", msisdn));
        return UUIDApiClient.sendSms(appId, user, password, UUIDUtil.getHashedDeviceId(ctx), msisdn, userAgent);
    }

    public static IdentificationData fetchMsisdnForTan(Context ctx, String userAgent, String appId, String user, String password, String tan){
        Log.i(TAG, "About to request the msisdn for tan");
        IdentificationData identificationData = UUIDApiClient.activateSms(appId, user, password, UUIDUtil.getHashedDeviceId(ctx), tan, userAgent);
        SharedPersistance persistance = SharedPersistance.getInstance(ctx);
        // Nothing is stored when activation yielded no identification.
        if (persistance != null && identificationData != null){
            persistance.saveIdentification(identificationData, UUIDUtil.getHashedDeviceId(ctx));
        }
        return identificationData;
    }

    private static IdentificationData identifyViaMnc(Context ctx, String userAgent, String appId, String user, String password){
        IdentificationData iData = null;
        try {
            Log.i(TAG, "try to find MSISDN using UUIDvMNC method");
            // The same hash is sent as the uuid and used as the preferences key, so the stored
            // entry belongs to this device.
            String md5DeviceId = UUIDUtil.getHashedDeviceId(ctx);
            iData = UUIDApiClient.identify(ctx,appId, user, password, md5DeviceId, userAgent);
            if (iData != null) {
                Log.d(TAG, "retrieved MSISDN  msisdn :" + iData.getMsisdn());
                SharedPersistance.getInstance(ctx).saveIdentification(iData, md5DeviceId);
                Log.d(TAG, "save MSISDN in sharedPersistance: " + iData.getMsisdn() + " for key: " + md5DeviceId);
                Log.i(TAG, "MSISDN found using UUIDvMNC method: " + iData.getMsisdn());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iData;
    }

    /**
     * Returns true when the SIM state matches none of the five listed, for example
     * SIM_STATE_UNKNOWN or any other value getSimState reports.
     */
    public static boolean isSimStateUnknown(Context ctx) {
        TelephonyManager m = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int[] legalStatus = {
                TelephonyManager.SIM_STATE_ABSENT,
                TelephonyManager.SIM_STATE_NETWORK_LOCKED,
                TelephonyManager.SIM_STATE_PIN_REQUIRED,
                TelephonyManager.SIM_STATE_PUK_REQUIRED,
                TelephonyManager.SIM_STATE_READY
        };

        for (int i = 0; i < legalStatus.length; i++) {
            if (legalStatus[i] == m.getSimState())
                return false;
        }
        return true;
    }

}
