package de.ixvoza.mobiletv;

import android.provider.Settings;

import de.ixvoza.mobiletv.di.Parameters;

public class BundesParameters implements Parameters {

    /**
     * The host of the API service (billing, device limit, subscriber data).
     */
    @Override
    public String getApiUrl() {
        return ConstantsUtil.onServer("https://api.example");
    }

    /**
     * The key of this device.
     */
    @Override
    public String getApiKey() {
        return Settings.Secure.getString(BaseApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
