package de.ixvoza.mobiletv.activity;

/**
 * Opened from a reminder notification: hands the ReminderEvent extra on to MainActivity, as
 * PushActivity does with a push.
 */
public final class ReminderActivity extends PushActivity {
}
