/*
 * Holds the encrypted MSISDN and secret from the identity service in one process-wide instance.
 * getOrCreate updates that instance in place, so every holder of an earlier reference sees the
 * newest values.
 */
package com.zalmeto.modules.uuid;

import android.text.TextUtils;

public class IdentificationData {
    private static IdentificationData instance;
    private String msisdn;
    private String secret;

    private IdentificationData(String msisdn, String secret){
        this.msisdn = msisdn;
        this.secret = secret;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * A null or empty msisdn returns null and leaves any existing instance unchanged. The secret
     * is not checked and may be null or empty.
     */
    public static IdentificationData getOrCreate(String msisdn, String secret){
        if(TextUtils.isEmpty(msisdn)){
            return null;
        } else if(instance == null){
            instance = new IdentificationData(msisdn, secret);
        } else {
            instance.msisdn = msisdn;
            instance.secret = secret;
        }
        return instance;
    }

    @Override
    public String toString() {
        return "IdentificationData{" +
                "msisdn='" + msisdn + '\'' +
                ", secret='" + secret + '\'' +
                '}';
    }
}
