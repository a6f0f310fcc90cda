/*
 * Stores two reminders through ReminderController, two and four hours ahead, then opens the
 * reminders screen from the main menu. It checks the first row's texts, deletes both rows with
 * their delete buttons, and expects the empty state, including when the screen is opened again
 * with nothing stored. The show helper builds a one-hour Channel.Show on channel 1.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.util.DateUtils;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static de.ixvoza.mobiletv.fragment.TvData.texts;
import static org.junit.Assert.assertEquals;

/** The reminders screen. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFragmentTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void remindersScreenListsDeletesAndShowsTheEmptyText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        // Truncated to whole minutes and two hours ahead, so the formatted date is stable and the
        // show lies in the future.
        DateTime start = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).plusHours(2);
        // Awaited, so both reminders are stored before the screen loads its list.
        StandIn.await(ReminderController.addReminder(show("A", "Abend", start)));
        StandIn.await(ReminderController.addReminder(show("B", "Nacht", start.plusHours(2))));

        activity.findViewById(R.id.main_menu_reminder_id).performClick();
        StandIn.run(1500);
        View screen = TvData.find(activity, ReminderFragment.class).getView();
        ListView list = (ListView) screen.findViewById(R.id.remindersListView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the earlier show. Its texts are the formatted start first, then the title.
        assertEquals(Arrays.asList(DateUtils.formatDayMonthAndTimeOf(start), "Abend"), texts(row));

        // Deleting changes both the adapter and the stored reminders, as the next two checks show.
        row.findViewById(R.id.item_reminder_delete).performClick();
        StandIn.run(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, StandIn.await(ReminderController.getReminders()).size());
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_reminder_delete).performClick();
        StandIn.run(1000);
        // After the last deletion the list is hidden and the empty container is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_container).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // opened with none stored: the empty text
        activity.findViewById(R.id.main_menu_reminder_id).performClick();
        StandIn.run(1500);
        TextView empty = (TextView) TvData.find(activity, ReminderFragment.class).getView().findViewById(R.id.empty_message);
        assertEquals(activity.getString(R.string.empty_reminder), empty.getText().toString());
    }

    private static Channel.Show show(String id, String title, DateTime start) {
        Channel channel = new Channel();
        channel.id = 1;
        channel.name = "Erster";
        channel.channelLogo = "https://img.example/logo/1.png";
        Channel.Show show = new Channel.Show();
        show.showId = id;
        show.start = start;
        show.end = start.plusHours(1);
        show.formatTitle = new Channel.FormatTitle();
        show.formatTitle.content = title;
        show.channel = channel;
        return show;
    }
}
