/*
 * Runs a stored reminder through ReminderService and checks both outcomes. With MainActivity in
 * front, a ReminderPlayDialog appears, and its positive button opens the zapping screen playing
 * the reminder's channel, even after a recreate. With the activity stopped, a notification appears
 * under the reminder's id; its tap goes through ReminderActivity to a fresh MainActivity that
 * plays the channel. fireReminder is the shared first half: it adds the reminder, delivers the
 * alarm's saved intent to the service by hand, and checks the reminder was removed.
 */
package de.ixvoza.mobiletv.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.dialog.ReminderPlayDialog;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.service.ReminderService;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A reminder's alarm opens the play dialog in front, or a notification that leads back to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** Stores a reminder for a show of channel 2 (sample data) and fires its alarm at ReminderService. */
    private static ReminderEvent fireReminder() {
        Channel channel = new Channel();
        // Id 2 must exist in the sample data, since the tests expect the player to get channel 2.
        // formatTitle.content supplies the title that starts the dialog and notification text.
        channel.id = 2;
        channel.name = "Kanal Zwei";
        Channel.Show show = new Channel.Show();
        show.showId = "show-42";
        show.start = new DateTime().plusMinutes(30);
        show.channel = channel;
        show.formatTitle = new Channel.FormatTitle();
        show.formatTitle.content = "Nachrichten";
        ReminderEvent stored = StandIn.await(ReminderController.addReminder(show)).get(0);
        // A count of one relies on each earlier fireReminder having removed its reminder, which
        // the check at the end enforces.
        assertEquals(1, StandIn.await(ReminderController.getReminders()).size());

        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent fired = Shadows.shadowOf(Shadows.shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // The service is driven by hand with the alarm's saved intent instead of advancing the
        // clock; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(ReminderService.class, fired).create().startCommand(0, 1);
        StandIn.run(300);
        // the stored reminder is gone
        assertEquals(0, StandIn.await(ReminderController.getReminders()).size());
        return stored;
    }

    @Test
    public void inFrontTheDialogStartsTheChannel() {
        MainActivity activity = DrawerNavigationTest.start();
        fireReminder();
        ReminderPlayDialog dialog = (ReminderPlayDialog) activity.getSupportFragmentManager().findFragmentByTag(ReminderPlayDialog.class.getName());
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // The expected text says 2 minutes although fireReminder sets a start 30 minutes ahead;
        // passing message as the assertion text shows the actual wording on failure.
        assertTrue(message, message.startsWith("Nachrichten startet in 2 Minuten."));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.run(1500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV) instanceof EpgPhoneFragment);
        // the zapping screen took the reminder from the intent and plays its channel
        assertFalse(activity.getIntent().hasExtra(ReminderEvent.class.getName()));
        // The player fragment holds the channel under Channel's class name; its id must be the
        // reminder's channel, 2.
        Channel playing = (Channel) activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag).getArguments().getSerializable(Channel.class.getName());
        assertEquals(Integer.valueOf(2), playing.id);
    }

    /** The activity is recreated (as by the system) while the dialog shows: the new dialog still starts the channel. */
    @Test
    public void theRecreatedDialogStartsTheChannel() {
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.run(1000);
        fireReminder();
        // recreate rebuilds the activity while the dialog shows, so the dialog must come back from
        // saved state still knowing which channel to play.
        MainActivity activity = running.recreate().get();
        StandIn.run(1500);
        ReminderPlayDialog dialog = (ReminderPlayDialog) activity.getSupportFragmentManager().findFragmentByTag(ReminderPlayDialog.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.run(1500);
        Channel playing = (Channel) activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag).getArguments().getSerializable(Channel.class.getName());
        assertEquals(Integer.valueOf(2), playing.id);
    }

    @Test
    public void inTheBackgroundANotificationLeadsBack() {
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // Paused and stopped, the activity is no longer in front, so the service must post a
        // notification instead of the dialog.
        running.pause().stop();
        ReminderEvent stored = fireReminder();

        Context context = RuntimeEnvironment.getApplication();
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(stored.reminderId);
        // Only the title and the newline after it are checked; further lines may vary.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Nachrichten\n"));
        Intent tapped = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, tapped).setup().get();
        Intent main = Shadows.shadowOf(reminder).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP: the old MainActivity ends, a new one starts with the reminder
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // destroy does by hand what CLEAR_TOP makes the system do to the old instance, before the
        // new one is built from the forwarded intent.
        running.destroy();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        StandIn.run(1500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV) instanceof EpgPhoneFragment);
        Channel playing = (Channel) activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag).getArguments().getSerializable(Channel.class.getName());
        assertEquals(Integer.valueOf(2), playing.id);
    }
}
