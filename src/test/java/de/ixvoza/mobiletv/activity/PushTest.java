/*
 * Follows a push message through the app. PushReceiver takes the raw JSON and schedules an alarm,
 * and DelayedPushReceiver builds the notification from the alarm's intent. Tapping it starts
 * PushActivity, which forwards to MainActivity and finishes, and MainActivity opens the screen
 * named by appActionType. The push helper replays this chain by hand, delivering the alarm's saved
 * intent directly instead of waiting for its time. Notifications are read under id 293, so a later
 * push under that id replaces an earlier one, which the two-push test relies on.
 */
package de.ixvoza.mobiletv.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.broadcast.DelayedPushReceiver;
import de.ixvoza.mobiletv.broadcast.PushReceiver;
import de.ixvoza.mobiletv.fragment.NowTVFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.WebViewFragment;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A Parse push becomes, after its alarm, a notification whose tap opens the pushed channel or web view. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** Receives the push, fires its alarm, taps the notification; returns the MainActivity started. */
    private static MainActivity push(String json, String expectedText) {
        Context context = RuntimeEnvironment.getApplication();
        new PushReceiver().onReceive(context, new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must be due within 600000 ms, ten minutes from now, which bounds the delay
        // PushReceiver may choose.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() < 600000);
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        // The alarm's PendingIntent must target DelayedPushReceiver; the test then calls onReceive
        // itself with that saved intent.
        assertEquals(DelayedPushReceiver.class.getName(), fired.getComponent().getClassName());
        new DelayedPushReceiver().onReceive(context, fired);

        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(293);
        assertEquals(expectedText, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tapped = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tapped).setup().get();
        // PushActivity only forwards. MainActivity is then built from the intent it started, so
        // MainActivity sees the push's extras exactly as forwarded.
        Intent main = Shadows.shadowOf(push).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(push.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        StandIn.run(1500);
        return activity;
    }

    @Test
    public void channelPushStartsThePushedChannel() {
        // The BigTextStyle fields must not change the notification text, which stays the alert.
        MainActivity activity = push("{\"alert\":\"Jetzt live\",\"style\":\"BigTextStyle\",\"bigText\":\"Lang\","
                + "\"appActionType\":\"start-stream\",\"appActionUri\":\"2\"}", "Jetzt live");
        Fragment zapping = activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV);
        assertTrue(zapping instanceof EpgPhoneFragment);
        // the zapping screen found channel 2 and took the push's channel id
        assertFalse(activity.getIntent().hasExtra("PUSH_CHANNEL_ID"));
        assertTrue(BaseApplication.debugMode);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onTabletsTheZappingScreenTakesTheChannelPush() {
        MainActivity activity = push("{\"alert\":\"Jetzt live\",\"appActionType\":\"start-stream\",\"appActionUri\":\"2\"}", "Jetzt live");
        // On tablets the same push lands in NowTVFragment instead of EpgPhoneFragment, and the
        // channel extra is consumed just the same.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV) instanceof NowTVFragment);
        assertFalse(activity.getIntent().hasExtra("PUSH_CHANNEL_ID"));
    }

    /** A second push before the first one's alarm: each keeps its alarm, the notification opens its own push. */
    @Test
    public void aSecondPushKeepsItsOwnData() {
        Context context = RuntimeEnvironment.getApplication();
        // Both pushes arrive before either alarm is fired, so two scheduled alarms show the second
        // did not replace the first's PendingIntent.
        for (String channel : new String[] {"1", "2"}) {
            new PushReceiver().onReceive(context, new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
                    "{\"alert\":\"Kanal " + channel + "\",\"appActionType\":\"start-stream\",\"appActionUri\":\"" + channel + "\"}"));
        }
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            new DelayedPushReceiver().onReceive(context, Shadows.shadowOf(alarm.operation).getSavedIntent());
        }
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(293);
        Intent tapped = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        // Only the last notification under 293 remains; whichever it is, its tap intent's
        // PUSH_CHANNEL_ID must match its own text. A missing extra gives the default -1, "Kanal
        // -1", and fails.
        assertEquals("Kanal " + tapped.getIntExtra("PUSH_CHANNEL_ID", -1), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A big picture push: the notification comes once the picture is done, long after the receiver is gone. */
    @Test
    public void aBigPicturePushIsPostedAfterItsPicture() {
        Context context = RuntimeEnvironment.getApplication();
        new PushReceiver().onReceive(context, new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
                "{\"alert\":\"Mit Bild\",\"style\":\"BigPictureStyle\",\"bigPictureURL\":\"" + StandIn.url() + "/kein-bild.png\"}"));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        new DelayedPushReceiver().onReceive(context, Shadows.shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        // Collecting garbage before the wait checks that the picture loading stays alive without
        // the receiver's onReceive call.
        System.gc();
        StandIn.run(1000);
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("Mit Bild", notifications.getNotification(293).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void webViewPushOpensThePushedPage() {
        // This push gives its text under "text" rather than "alert", and "summaryText" becomes the
        // web view title.
        MainActivity activity = push("{\"text\":\"Lies mal\",\"summaryText\":\"Seite\","
                + "\"appActionType\":\"open-webview\",\"appActionUri\":\"http://127.0.0.1/seite\"}", "Lies mal");
        Fragment content = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(content instanceof WebViewFragment);
        assertEquals("http://127.0.0.1/seite", content.getArguments().getString("openwebview.url"));
        assertEquals("Seite", content.getArguments().getString("openwebview.title"));
        // once, and not under the zapping screen
        int pages = 0;
        // Counting instances over all fragments catches a duplicate add that a single tag lookup
        // would hide.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            pages += fragment instanceof WebViewFragment ? 1 : 0;
        }
        assertEquals(1, pages);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV));
    }
}
