/*
 * Started service that receives a fired reminder as a marshalled Parcel and removes it from the
 * stored reminders. It then either posts the reminder on the app event bus or shows a system
 * notification that opens ReminderActivity. The reminder id serves as both notification id and
 * PendingIntent request code, so each reminder gets its own notification and intent.
 */
package de.ixvoza.mobiletv.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.ReminderActivity;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.util.DateUtils;


import org.joda.time.DateTime;

/**
 * Service which is triggered when a reminder fires.
 */
public final class ReminderService extends Service
{
    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported; the service is only used by starting it.
        return null;
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The "Reminder" extra holds the raw bytes of a ReminderEvent parcel. After unmarshall the
        // read position must be reset to 0, otherwise createFromParcel would start reading at the
        // end of the data.
        final byte[] bytes = intent.getByteArrayExtra("Reminder");
        final Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        p.setDataPosition(0);

        final ReminderEvent reminderEvent = ReminderEvent.CREATOR.createFromParcel(p);
        // recycle returns the Parcel to the pool, so it must not be touched after this point; the
        // event has already been read out.
        p.recycle();

        // The removal is started without an observer and its result is not used; the notification
        // path below does not wait for it.
        ReminderController.removeReminder(Integer.valueOf(reminderEvent.reminderId)).subscribe();

        // Only when both flags are set is the reminder handed to the event bus instead of
        // producing a notification.
        if (BaseApplication.sdkInitialized && BaseApplication.analyticsEnabled) {
            BaseApplication.eventBus.post(reminderEvent);
        } else {
            final Intent reminderIntent = new Intent(BaseApplication.instance, ReminderActivity.class);
            reminderIntent.putExtra(ReminderEvent.class.getName(), reminderEvent);

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(BaseApplication.instance);

            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setTicker(reminderEvent.title);
            notificationBuilder.setContentTitle(getApplicationContext().getString(R.string.app_name));
            // The text is the title, a line break, the formatted start time followed by " Uhr",
            // and " auf " plus the channel name only when that name is non-empty.
            notificationBuilder.setContentText(reminderEvent.title + "\n" + DateUtils.formatHourMinute(new DateTime(reminderEvent.startMillis)) + " Uhr" + (TextUtils.isEmpty(reminderEvent.channelName) ? "" : " auf " + reminderEvent.channelName));
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor((getApplicationContext().getResources().getColor(R.color.notification_color)));
            // FLAG_ONE_SHOT lets the intent be used once; using the reminder id as request code
            // keeps the intents of different reminders apart.
            final PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.instance, reminderEvent.reminderId, reminderIntent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentIntent(pendingIntent);


            // Get an instance of the NotificationManager service
            final NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            mNotifyMgr.notify(reminderEvent.reminderId, notificationBuilder.build());
        }
        // START_NOT_STICKY means the system will not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }
}
