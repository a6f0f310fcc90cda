/*
 * Persists identification results to a private SharedPreferences file named after the application,
 * through one lazily created instance whose preferences and editor are static.
 */
package com.zalmeto.modules.uuid;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPersistance {


    private static SharedPersistance instance;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private SharedPersistance(Context ctx){
        preferences = ctx.getSharedPreferences("UUID-"+ctx.getApplicationInfo().name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Only the first Context decides the file name; contexts passed in later calls are ignored.
     */
    protected static SharedPersistance getInstance(Context ctx){
        if(instance == null){
            instance = new SharedPersistance(ctx);
        }
        return instance;
    }

    /**
     * Keys are msisdn_ and secret_ plus the caller's key, which UUIDService passes as the hashed
     * device id. commit writes synchronously.
     */
    protected void saveIdentification(IdentificationData identificationData, String key){
        editor.putString("msisdn_"+key,identificationData.getMsisdn());
        editor.putString("secret_"+key, identificationData.getSecret());
        editor.commit();
    }

}
