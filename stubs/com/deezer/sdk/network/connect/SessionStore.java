// Stand-in for the Deezer Android SDK (not served by any registry): keeps a DeezerConnect's session
// in SharedPreferences.
package com.deezer.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

    private static final String PREFERENCES = "deezer-session";
    private static final String ACCESS_TOKEN = "access_token";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean save(DeezerConnect connect, Context context) {
        return preferences(context).edit().putString(ACCESS_TOKEN, connect.accessToken).commit();
    }

    public boolean restore(DeezerConnect connect, Context context) {
        connect.accessToken = preferences(context).getString(ACCESS_TOKEN, null);
        return connect.isSessionValid();
    }

    public void clear(Context context) {
        preferences(context).edit().clear().commit();
    }
}
