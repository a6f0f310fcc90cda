/*
 * Builds and posts a notification for a PushData delivered in the "com.parse.Data" extra. Tapping
 * it opens PushActivity with the push attached, plus extras for a stream channel or a web view. A
 * big-picture push completes asynchronously: Picasso loads the image into bitmapTarget, whose
 * callback adds the style and posts the notification. For that reason the builder and the push sit
 * in static fields. Any other push may get a big-text style and is posted at once. All
 * notifications share one id, so each new one replaces the one shown before.
 */
package de.ixvoza.mobiletv.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.PushActivity;
import de.ixvoza.mobiletv.model.PushData;


public class DelayedPushReceiver extends BroadcastReceiver {

    /**
     * Built anew in onReceive and finished either there or later in a bitmapTarget callback.
     */
    private static NotificationCompat.Builder notificationBuilder;

    /**
     * Read by bitmapTarget for the summary text after onReceive has returned.
     */
    static PushData pushData;

    /**
     * Picasso holds targets only weakly, and the receiver is dropped once onReceive returns, so
     * this one is kept in a static field. A failed image still posts the notification, just
     * without a picture.
     */
    private static Target bitmapTarget = new Target() {
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            buildBigPictureStyle(null);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            buildBigPictureStyle(bitmap);
        }

        private void buildBigPictureStyle(Bitmap bmp) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            if (bmp != null) {
                bigPictureStyle.bigPicture(bmp);
            }
            bigPictureStyle.setSummaryText(pushData.summaryText);
            notificationBuilder.setStyle(bigPictureStyle);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            // The callback has no receiver context, so postNotification falls back to the
            // application instance.
            postNotification(null);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent activityIntent = new Intent(BaseApplication.instance, PushActivity.class);

        // PushReceiver stores a Serializable PushData under this key; without it onReceive does
        // nothing.
        pushData = (PushData) intent.getSerializableExtra("com.parse.Data");

        if (pushData != null) {

            activityIntent.putExtra(PushData.class.getName(), pushData);

            notificationBuilder = new NotificationCompat.Builder(BaseApplication.instance);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentTitle(context.getString(R.string.app_name));

            // Alert wins over text; when both are null the notification has no content text.
            String msg = null;
            if (pushData.alert != null) {
                msg = pushData.alert;
            } else {
                msg = pushData.text;
            }

            notificationBuilder.setContentText(msg);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor(context.getResources().getColor(R.color.notification_color));
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            // Android reads the pattern as alternating off and on times in milliseconds: wait 100,
            // vibrate 200, pause 200, vibrate 200.
            long[] pattern = {100, 200, 200, 200};
            notificationBuilder.setVibrate(pattern);

            /* If we have an action for the app add it. */
            if (pushData.appActionType != null && pushData.appActionType.equals("start-stream")) {

                // The app-wide debugMode flag is cleared when the push arrives, not when it is
                // tapped.
                BaseApplication.debugMode = false;

                // appActionUri must be a decimal integer such as "12"; otherwise parseInt throws
                // out of onReceive and no notification is posted.
                activityIntent.putExtra("PUSH_CHANNEL_ID", Integer.parseInt(pushData.appActionUri));
            } else if (pushData.appActionType != null && pushData.appActionType.equals("open-webview")) {
                // For a web view, the URI is the URL and summaryText doubles as the page title.
                activityIntent.putExtra("PUSH_WEBVIEW_URL", pushData.appActionUri);
                activityIntent.putExtra("PUSH_WEBVIEW_TITLE", pushData.summaryText);
            }

            // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives an
            // unsent one this push's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    BaseApplication.instance, 1, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // The fixed request code 1 makes every push share one PendingIntent, so with
            // FLAG_UPDATE_CURRENT the latest push's extras replace those of an earlier unsent one.
            notificationBuilder.setContentIntent(contentIntent);

            // Styles are matched as exact, case-sensitive strings; a null or unknown style posts a
            // plain notification.
            if (pushData.style != null && pushData.style.equals("BigPictureStyle")) {

                /* The notification is posted once the image has loaded or failed. */
                Picasso.with(context).load(pushData.bigPictureUrl).into(bitmapTarget);
            } else {

                if (pushData.style != null && pushData.style.equals("BigTextStyle")) {

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(pushData.bigText);
                    bigTextStyle.setSummaryText(pushData.summaryText);
                    notificationBuilder.setStyle(bigTextStyle);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                }

                postNotification(context);
            }
        }
    }

    /**
     * A null context comes from the Picasso callback path, and the application instance is used
     * instead.
     */
    private static void postNotification(@Nullable Context context) {
        NotificationManager mNotificationManager = null;
        if (context == null) {
            mNotificationManager = (NotificationManager) BaseApplication.instance.
                    getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            mNotificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The constant id 293 makes a new push replace any notification from this receiver that is
        // still shown.
        mNotificationManager.notify(293, notificationBuilder.build());
    }
}
