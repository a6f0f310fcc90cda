package de.ixvoza.mobiletv.skybungesliga;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.fragment.MatchDayContentFragment;
import de.ixvoza.mobiletv.fragment.MatchDetailsMetaboxFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.phone.MatchDetailsMetaboxPhoneFragment;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.testing.StandIn;

import net.norvezo.avo.avoandroid.R;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The match-day browser from the drawer, on phones and tablets. */
@RunWith(RobolectricTestRunner.class)
public class MatchDayBrowserTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** A stand-in time token for now plus the minutes (the data's times count from today's start; the hour's 0 keeps later replaces off it). */
    static String at(int minutes) {
        int m = LocalTime.now().toSecondOfDay() / 60 + minutes;
        return String.format("{today%s0%d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60);
    }

    static String sample(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/data/football/22/2016/" + file)), "UTF-8");
    }

    /**
     * The two leagues with day 2 current: FC Nord - SV Süd (1003) kicked off 30 minutes ago, TSV Ost - SC West
     * (1004) starts tomorrow at 20:30 and has seven previous meetings; their streams' times follow.
     */
    static void liveDay() {
        SkyBundesligaHubTest.twoLeagues();
        try {
            StandIn.put("football/22/2016/matchdays.json", sample("matchdays.json").replace("{today+15:30", at(-30)).replace("{today+20:30", "{today+44:30"));
            StandIn.put("football/22/2016/stream_availability.json", sample("stream_availability.json").replace("{today+15:00", at(-35))
                    .replace("{today+17:30", at(120)).replace("{today+20:00", "{today+44:00").replace("{today+22:30", "{today+46:30"));
            String pre = sample("prematch.json");
            String meeting = pre.substring(pre.indexOf("{\"competitionId\": 22, \"seasonId\": 2015, \"matchInfo\": {\"matchId\": 104"));
            meeting = meeting.substring(0, meeting.indexOf('\n'));
            StandIn.put("football/22/2016/prematch.json", pre.replace(meeting, String.join(",", Collections.nCopies(7, meeting))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the periodic loading store both leagues and opens the match-day browser from the drawer. */
    static MatchDayContentFragment open(MainActivity activity) {
        StandIn.run(4000);
        activity.findViewById(R.id.main_menu_top_titles_id).performClick();
        StandIn.run(4000);
        return (MatchDayContentFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
    }

    static Fragment page(MatchDayContentFragment browser, int day) {
        for (Fragment f : browser.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("match_day_number") == day) {
                return f;
            }
        }
        return null;
    }

    static List<PlayRequestEvent> playRequests() {
        final List<PlayRequestEvent> requests = new ArrayList<PlayRequestEvent>();
        BaseApplication.eventBus.register(new Object() {
            @Subscribe
            public void on(PlayRequestEvent event) {
                requests.add(event);
            }
        });
        return requests;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneListsTheCurrentDayAndATapOpensTheMatchDetails() {
        liveDay();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MatchDayContentFragment browser = open(activity);
        ViewPager pager = (ViewPager) browser.getView().findViewById(R.id.phone_view_pager);
        assertEquals(34, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ListView list = (ListView) page(browser, 2).getView().findViewById(R.id.content_list);
        assertEquals(2, list.getAdapter().getCount());

        // the upcoming match (second, after the live one): six of its seven previous meetings, two a
        // row with a divider after the first two rows, the editorial, and the reminder
        list.performItemClick(null, 1, 1);
        StandIn.run(2000);
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag(Tags.MATCH_DETAILS);
        assertTrue(details instanceof MatchDetailsMetaboxPhoneFragment);
        // an opaque screen over the list that takes the touches
        assertEquals(PixelFormat.OPAQUE, details.getView().getBackground().getOpacity());
        assertTrue(details.getView().isClickable());
        assertEquals(5, ((TableLayout) details.getView().findViewById(R.id.match_details_meetings_table)).getChildCount());
        assertEquals("TSV Ost empfängt SC West.", text(details.getView(), R.id.match_details_header_report));
        View reminder = activity.findViewById(R.id.rightBarContainer);
        reminder.performClick();
        StandIn.run(1000);
        assertTrue(reminder.isSelected());
        assertEquals("1004", StandIn.await(ReminderController.getReminders()).get(0).objectId);

        // the live match plays at once, its goal in the stats
        activity.onBackPressed();
        StandIn.run(1000);
        List<PlayRequestEvent> requests = playRequests();
        list.performItemClick(null, 0, 0);
        StandIn.run(2000);
        details = activity.getSupportFragmentManager().findFragmentByTag(Tags.MATCH_DETAILS);
        assertEquals(1, requests.size());
        assertEquals(1003, (int) requests.get(0).matchData.matchInfo.matchId);
        ListView stats = (ListView) details.getView().findViewById(R.id.match_details_stats_list);
        assertEquals(View.VISIBLE, stats.getVisibility());
        assertEquals("1:0", text(stats, R.id.match_stats_score));
        assertEquals(2, stats.getAdapter().getCount());
    }

    /** Day 3 answered with a null match list: its page opens and the browser goes on. */
    @Test
    public void aDayWithoutItsMatchListOpensEmpty() {
        String day3 = "\"matchData\": [\n    {\"matchInfo\": {\"matchId\": 1005";
        SkyBundesligaHubTest.twoLeagues(day3, "\"matchData\": null, " + day3.replace("matchData", "later"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MatchDayContentFragment browser = open(activity);
        ViewPager pager = (ViewPager) browser.getView().findViewById(R.id.phone_view_pager);
        pager.setCurrentItem(2);
        StandIn.run(2000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, ((ListView) page(browser, 2).getView().findViewById(R.id.content_list)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsMatchBoxesWithPreviewAndMetaboxAndTheTitleJumpsToTheCurrentDay() {
        liveDay();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MatchDayContentFragment browser = open(activity);
        ViewPager pager = (ViewPager) browser.getView().findViewById(R.id.phone_view_pager);
        TextView title = (TextView) activity.findViewById(R.id.titleText);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.current_matchday), title.getText().toString());

        // the live match first and selected, with its score, preview and play button
        Fragment page = page(browser, 2);
        View view = page.getView();
        ViewGroup boxes = (ViewGroup) view.findViewById(R.id.match_list_layout);
        assertEquals(2, boxes.getChildCount());
        assertTrue(boxes.getChildAt(0).isSelected());
        assertEquals("1:0", text(boxes.getChildAt(0), R.id.scoreText));
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_preview).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.bt_livestream).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_info).getVisibility());
        // the upcoming one shows its kick-off and day of the month
        assertEquals("20:30", text(boxes.getChildAt(1), R.id.dateText));
        assertEquals(String.valueOf(new DateTime().plusDays(1).getDayOfMonth()), text(boxes.getChildAt(1), R.id.timeText));

        // picking it: no preview but the info text, and its metabox with kick-off and date
        boxes.getChildAt(1).performClick();
        StandIn.run(1000);
        assertTrue(boxes.getChildAt(1).isSelected());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.iv_preview).getVisibility());
        assertEquals(activity.getString(R.string.not_started_yet), text(view, R.id.tv_infotext));
        Fragment metabox = page.getChildFragmentManager().findFragmentByTag(Tags.matchDayMetaBoxTag);
        assertTrue(metabox instanceof MatchDetailsMetaboxFragment);
        assertEquals(1004, (int) ((MatchData) metabox.getArguments().getSerializable(MatchData.class.getName())).matchInfo.matchId);
        assertEquals("20:30\n" + new DateTime().plusDays(1).toString("dd.MM.yyyy"), text(metabox.getView(), R.id.score));

        // another day is titled by its number; the title leads back to the current day
        pager.setCurrentItem(0);
        StandIn.run(500);
        assertEquals(activity.getString(R.string.matchday_number, "1"), title.getText().toString());
        title.performClick();
        StandIn.run(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.current_matchday), title.getText().toString());
    }
}
