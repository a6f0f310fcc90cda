// Stand-in for Crashlytics (not served by any registry): a non-fatal report goes to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal", throwable);
    }
}
