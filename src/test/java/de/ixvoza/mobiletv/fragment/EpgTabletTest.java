/*
 * Tests the tablet EPG grid, the show details dialog it opens with its reminder bell, the day
 * selector, the periodic refresh and the live screen's metabox. TvData helpers build the channel
 * and show JSON put into StandIn; openGrid starts MainActivity with two channels and opens the
 * grid from the main menu. find walks the view tree to pick out cells by their Channel.Show tag.
 * Some tests fix or shift the Joda clock with DateTimeUtils; it is reset to system time after each
 * test, and TvData.fromNoon runs before each one.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.view.DaySelectorLayout;
import de.ixvoza.mobiletv.view.EpgContentView;
import de.ixvoza.mobiletv.widget.ChannelBoxView;

import android.os.Looper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static de.ixvoza.mobiletv.fragment.TvData.array;
import static de.ixvoza.mobiletv.fragment.TvData.channel;
import static de.ixvoza.mobiletv.fragment.TvData.show;
import static de.ixvoza.mobiletv.fragment.TvData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The EPG grid on tablets and the show details dialog it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class EpgTabletTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** Today's shows, and tomorrow's, stay on their days at any hour. */
    @Before
    public void fromNoon() {
        TvData.fromNoon();
    }

    @After
    public void systemClock() {
        // Undoes the fixed or offset clock that some tests set, so later tests see system time
        // again.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void epgGridOpensShowDetailsWhoseBellSetsAReminder() {
        // Rounded to the whole minute and taken 30 minutes back, so the "jetzt" shows are running
        // when the grid opens.
        DateTime start = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).minusMinutes(30);
        // On channel 2, "Zwei jetzt" runs from now−30 to now and "Zwei später" from now+30 to
        // now+90, 60 minutes. "Morgen" runs tomorrow from 20:00 to 21:00, so it is not on today's
        // grid.
        MainActivity activity = openGrid(array(show(2, "Zwei jetzt", start, start.plusMinutes(30)),
                show(2, "Zwei später", start.plusHours(1), start.plusHours(2)), show(1, "Eins jetzt", start, start.plusHours(1)),
                show(1, "Morgen", start.withTimeAtStartOfDay().plusDays(1).plusHours(20), start.withTimeAtStartOfDay().plusDays(1).plusHours(21))));
        EpgFragment epg = TvData.find(activity, EpgFragment.class);
        EpgContentView grid = (EpgContentView) find(epg.getView(), EpgContentView.class, null);
        // Cells are found through their Channel.Show tag; the tolerance of 2 in the next assertion
        // allows for pixel rounding.
        View now = find(grid, View.class, "Zwei jetzt");
        View later = find(grid, View.class, "Zwei später");
        // cell width by duration: 60 minutes are twice 30
        assertEquals(2 * now.getLayoutParams().width, later.getLayoutParams().width, 2);

        later.performClick();
        StandIn.run(1000);
        ShowDetailsDialogFragment details = (ShowDetailsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.showDetailsDialogTag);
        List<String> texts = texts(details.getView());
        // Expects the show's format and text entries that TvData.show builds from the title.
        assertTrue(texts.toString(), texts.contains("Zwei später Format") && texts.contains("Zwei später Text"));
        // the dialog keeps its poster and texts on the screen
        View title = details.getView().findViewById(R.id.details_title);
        int[] at = new int[2];
        // at[1] is the title's top on screen; the title's bottom must lie within the decor view's
        // height.
        title.getLocationOnScreen(at);
        assertTrue(title.getHeight() > 0 && at[1] + title.getHeight() <= activity.getWindow().getDecorView().getHeight());
        assertEquals(View.GONE, details.getView().findViewById(R.id.details_share).getVisibility());
        ImageView bell = (ImageView) details.getView().findViewById(R.id.details_reminder);
        bell.performClick();
        StandIn.run(1000);
        List<Reminder> reminders = StandIn.await(ReminderController.getReminders());
        assertEquals(1, reminders.size());
        // The reminder is stored under the show's format text.
        assertEquals("Zwei später Format", reminders.get(0).title);
        // Bell level 1 marks a set reminder; after the second click the level goes back to 0.
        assertEquals(1, ((LevelListDrawable) bell.getDrawable()).getLevel());
        // the alarm rings 2 minutes before the start
        long trigger = Shadows.shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
        // "Zwei später" starts at start+60 minutes, so the alarm is due at start+58; the time left
        // until then, by the Joda clock, is added to elapsedRealtime. The 15 s tolerance covers
        // the lead that StandIn.run gives the looper clock.
        long expected = SystemClock.elapsedRealtime() + start.plusMinutes(58).getMillis() - DateTimeUtils.currentTimeMillis();
        assertEquals(expected, trigger, 15000); // StandIn.run moves the looper clock ahead of real time
        // A second tap on the bell removes the reminder again.
        bell.performClick();
        StandIn.run(1000);
        assertEquals(0, StandIn.await(ReminderController.getReminders()).size());
        assertEquals(0, ((LevelListDrawable) bell.getDrawable()).getLevel());

        // the day selector changes the day
        details.getView().findViewById(R.id.close_button).performClick();
        StandIn.run(500);
        // Tomorrow's show is not on today's grid.
        assertEquals(null, find(grid, View.class, "Morgen"));
        ((ViewGroup) find(activity.getWindow().getDecorView(), DaySelectorLayout.class, null)).getChildAt(1).performClick();
        // After child 1 of the day selector is tapped, tomorrow's show appears.
        StandIn.run(2000);
        assertTrue(find(grid, View.class, "Morgen") != null);

        // a day without shows keeps its empty grid through the 15 s refresh, in the first half of an hour too
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().withMinuteOfHour(10).getMillis());
        ((ViewGroup) find(activity.getWindow().getDecorView(), DaySelectorLayout.class, null)).getChildAt(2).performClick();
        // Child 2 is the day after tomorrow, which has no shows.
        StandIn.run(2000);
        // 16 seconds is more than the 15 s refresh period, so at least one refresh has run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(null, find(grid, View.class, "Morgen"));
    }

    /** Left open for hours, the grid's refresh drops the ended shows, a channel's last one too. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void hoursLaterTheRefreshDropsEndedShows() {
        DateTime start = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).minusMinutes(30);
        MainActivity activity = openGrid(array(show(1, "Eins jetzt", start, start.plusHours(1)),
                show(2, "Zwei jetzt", start, start.plusMinutes(30)), show(2, "Zwei später", start.plusHours(1), start.plusHours(5))));
        EpgContentView grid = (EpgContentView) find(TvData.find(activity, EpgFragment.class).getView(), EpgContentView.class, null);
        assertTrue(find(grid, View.class, "Eins jetzt") != null);

        // Shifts the Joda clock 3 hours ahead, to start+3.5h: "Eins jetzt" (ended at start+1h) and
        // "Zwei jetzt" (ended at start+30 min) are over, while "Zwei später" runs until start+5h.
        DateTimeUtils.setCurrentMillisOffset(DateTime.now().plusHours(3).getMillis() - System.currentTimeMillis());
        // Passes the 15 s refresh so that the grid is rebuilt at the shifted time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(null, find(grid, View.class, "Eins jetzt"));
        assertEquals(null, find(grid, View.class, "Zwei jetzt"));
        assertTrue(find(grid, View.class, "Zwei später") != null);
    }

    @Test
    public void liveScreenMetaboxShowsTheCurrentShowAndTheDaysUpcoming() {
        // Starts 10 minutes ago: "Konferenz" is running, and "Danach" and "Spät" follow at 10 and
        // 20 minutes from now.
        DateTime start = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).minusMinutes(10);
        String shows = array(show(37, "Konferenz", start, start.plusMinutes(20)), show(37, "Danach", start.plusMinutes(20), start.plusMinutes(30)),
                show(37, "Spät", start.plusMinutes(30), start.plusMinutes(40)));
        TvData.fresh();
        // Replaces the closing brace of the channel object built by channel to add a channel group
        // and the channel's own show list.
        StandIn.put("channels.json", "[" + channel(37, "Sport Live", 1).replace("}", ",\"channelGroups\":[\"sky\"],\"shows\":" + shows + "}") + "]");
        StandIn.put("shows.json", shows);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        activity.findViewById(R.id.main_menu_bundesliga_live1).performClick();
        StandIn.run(2000);
        find(TvData.find(activity, TabletLiveFragment.class).getView(), ChannelBoxView.class, null).performClick();
        StandIn.run(1500);
        List<String> texts = texts(activity.getSupportFragmentManager().findFragmentByTag(Tags.metaBoxTag).getView());
        assertTrue(texts.toString(), texts.contains("Konferenz Format") && texts.contains("Konferenz Text"));
        // The metabox lists the next show's start time as HH:mm together with the formats of the
        // shows that follow.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(start.plusMinutes(20).toString("HH:mm"), "Danach Format", "Spät Format")));
    }

    /** Channels Erster and Zweiter with the given shows; the app started and its EPG grid opened. */
    static MainActivity openGrid(String shows) {
        TvData.fresh();
        // Channel 1 is Erster and channel 2 is Zweiter; the last argument of channel is passed as
        // given.
        StandIn.put("channels.json", array(channel(1, "Erster", 2), channel(2, "Zweiter", 1)));
        StandIn.put("shows.json", shows);
        // Everything is put before the activity starts, so its first load reads these answers.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        activity.findViewById(R.id.main_menu_now_id).performClick();
        StandIn.run(2000);
        return activity;
    }

    /** The first view of the type under the root (with a show of that title as its tag, if given). */
    static View find(View root, Class<?> type, String showTitle) {
        // A pre-order, depth-first search. When a title is given, the view must also carry a
        // Channel.Show tag whose title content equals it.
        if (type.isInstance(root) && (showTitle == null
                || root.getTag() instanceof Channel.Show && showTitle.equals(((Channel.Show) root.getTag()).title.content))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, showTitle);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returned when neither the root nor any view below it matches; the tests use null to mean
        // "not on the grid".
        return null;
    }
}
