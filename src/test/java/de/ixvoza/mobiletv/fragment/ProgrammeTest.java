/*
 * Builds channel and show JSON with TvData, serves it through StandIn, and opens the programme
 * from the main menu. The test checks each channel page's list, taps an on-air show and then a
 * future show, and toggles the reminder bell on the zapping screen. Show times are built from a
 * start 30 minutes in the past, so each show is over, on air or in the future relative to now.
 */
package de.ixvoza.mobiletv.fragment;

import android.graphics.drawable.LevelListDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvInfoPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramContentFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramFragment;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static de.ixvoza.mobiletv.fragment.TvData.array;
import static de.ixvoza.mobiletv.fragment.TvData.channel;
import static de.ixvoza.mobiletv.fragment.TvData.show;
import static de.ixvoza.mobiletv.fragment.TvData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The programme on phones and the zapping info pane's bell in future-show mode. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void programmeListsTheShowsNotOverPlaysOnAirAndOpensAFutureOne() {
        // Truncated to the minute and moved 30 minutes back. "Vorbei" ended 30 minutes ago, the
        // "jetzt" shows run until 30 minutes from now, and "Zwei später" starts then.
        DateTime start = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).minusMinutes(30);
        TvData.fresh();
        StandIn.put("channels.json", array(channel(1, "Erster", 2), channel(2, "Zweiter", 1)));
        StandIn.put("shows.json", array(show(2, "Vorbei", start.minusHours(1), start), show(2, "Zwei jetzt", start, start.plusHours(1)),
                show(2, "Zwei später", start.plusHours(1), start.plusHours(2)), show(1, "Eins jetzt", start, start.plusHours(1))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        activity.findViewById(R.id.main_menu_now_id).performClick();
        StandIn.run(2000);
        TVProgramFragment programme = TvData.find(activity, TVProgramFragment.class);
        TVProgramContentFragment second = null;
        TVProgramContentFragment first = null;
        // Pages are told apart by their channel_id argument, not by their position in the fragment
        // manager.
        for (Fragment page : programme.getChildFragmentManager().getFragments()) {
            int id = page.getArguments().getInt("channel_id");
            second = id == 2 ? (TVProgramContentFragment) page : second;
            first = id == 1 ? (TVProgramContentFragment) page : first;
        }
        ListView list = (ListView) second.getView().findViewById(R.id.list);
        // Channel 2 has three shows, but the one that is over is left out, which leaves 2 rows.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Zwei jetzt Format"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Zwei später Format"));
        // one show left is not "no data"
        ListView one = (ListView) first.getView().findViewById(R.id.list);
        assertEquals(1, one.getAdapter().getCount());
        // The message view stays hidden even with a single row.
        assertEquals(View.GONE, first.getView().findViewById(R.id.message).getVisibility());

        Posts posts = new Posts();
        BaseApplication.eventBus.register(posts);
        // Tapping the on-air show posts a PlayChannelCarusel. Posts is unregistered straight
        // after, so events holds only what this tap posted.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BaseApplication.eventBus.unregister(posts);
        assertEquals("Zweiter", ((PlayChannelCarusel) posts.events.get(0)).channel.name);
        StandIn.run(1000);

        // a future show opens the zapping screen in future mode; its bell adds and removes a reminder
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        StandIn.run(1500);
        Fragment future = activity.getSupportFragmentManager().findFragmentByTag(Tags.CAROUSEL);
        assertTrue(future instanceof EpgPhoneFragment);
        View info = TvData.find(future.getChildFragmentManager(), JetzImTvInfoPhoneFragment.class).getView();
        assertTrue(texts(info).toString(), texts(info).contains("Zwei später Format"));
        ImageView bell = (ImageView) info.findViewById(R.id.ic_alarm);
        bell.performClick();
        StandIn.run(1000);
        // Read back from ReminderController rather than from the view, so the check covers the
        // stored reminders.
        List<Reminder> reminders = StandIn.await(ReminderController.getReminders());
        assertEquals(1, reminders.size());
        // Here the reminder's objectId equals the show's title.
        assertEquals("Zwei später", reminders.get(0).objectId);
        // The bell's level is 1 while a reminder exists and 0 once it is removed.
        assertEquals(1, ((LevelListDrawable) bell.getDrawable()).getLevel());
        bell.performClick();
        StandIn.run(1000);
        assertEquals(0, StandIn.await(ReminderController.getReminders()).size());
        assertEquals(0, ((LevelListDrawable) bell.getDrawable()).getLevel());
    }
}
