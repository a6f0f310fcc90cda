package de.ixvoza.mobiletv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from a push notification: hands the notification's extras on to the launcher activity,
 * MainActivity, which starts the pushed channel or web view from them.
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.putExtras(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
