/*
 * Parses each incoming push's JSON payload into PushData and schedules DelayedPushReceiver to
 * display it at a random moment within the next ten minutes.
 */
package de.ixvoza.mobiletv.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.parse.ParsePushBroadcastReceiver;

import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.model.PushData;

import java.util.Random;

public class PushReceiver extends ParsePushBroadcastReceiver {

    /*
     * Set a delayed broadcast from onPushReceive(). The
     * Intent data will be passed to the delayed
     * broadcast receiver, which will actually show the
     * notification to the user.
     */
    @Override
    public void onPushReceive(Context context, Intent intent) {

        PushData pushData = null;
        // A missing or malformed payload, including absent extras, is printed and the push is
        // dropped.
        try {
            pushData = new ObjectMapper().readValue(
                    intent.getExtras().getString("com.parse.Data"), PushData.class
            );
            Log.log(pushData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pushData != null) {
            Random rand = new Random();
            // Uniform between 0 and 599999 ms, so under ten minutes; a value of 300000 shows the
            // push five minutes later.
            long delay = rand.nextInt(600000);

            Intent delayIntent = new Intent(context, DelayedPushReceiver.class);
            delayIntent.putExtra("com.parse.Data", pushData);

            // A random request code keeps each PendingIntent distinct, so a later push does not
            // replace an alarm still waiting.
            PendingIntent delayedPendingIntent = PendingIntent.getBroadcast(
                    context, rand.nextInt(), delayIntent, PendingIntent.FLAG_ONE_SHOT
            );

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
            alarm.set(AlarmManager.RTC_WAKEUP,
                    delay + java.lang.System.currentTimeMillis(),
                    delayedPendingIntent
            );
        }
    }
}
