/*
 * Checks the Olympia page of the home pager. With no feed the page shows an error view, and a
 * click on it reloads once a feed has been put to StandIn. The day helper builds each feed entry
 * as JSON with one hour per show, so the test can place days in the past, around now and in the
 * future relative to a minute-rounded now. Only days not yet over must appear, each with its shows
 * listed as start time and title.
 */
package de.ixvoza.mobiletv.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.fragment.phone.HomePhoneFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The Olympia day cards on the home pager. */
@RunWith(RobolectricTestRunner.class)
public class HomeOlympiaTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /**
     * Builds a day object whose end time is start plus one hour per show, where show i runs from
     * start+i to start+i+1 hours. With three shows from 10:00 the day ends at 13:00 and the second
     * show runs 11:00 to 12:00. Names and titles go into the string unescaped, so they must not
     * contain quotes.
     */
    static String day(String name, DateTime start, String channel, String... shows) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        StringBuilder json = new StringBuilder("{\"day\":\"" + name + "\",\"startTime\":\"" + start.toString(pattern) + "\",\"endTime\":\""
                + start.plusHours(shows.length).toString(pattern) + "\",\"channel\":\"" + channel + "\",\"order\":1,\"shows\":[");
        for (int i = 0; i < shows.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"title\":\"").append(shows[i]).append("\",\"start\":\"").append(start.plusHours(i).toString(pattern))
                    .append("\",\"end\":\"").append(start.plusHours(i + 1).toString(pattern)).append("\"}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void olympiaTabShowsTheDaysStillToComeAndTheErrorReloads() {
        // Rounded to the minute so the expected start text, printed to the second, matches
        // exactly.
        DateTime now = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0);
        StandIn.fresh();
        // no feed yet: the tab shows its error text
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        HomePhoneFragment home = (HomePhoneFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        // Page 3 must carry the Olympia title before it is made the current page.
        assertEquals("OLYMPIA", home.viewPager.getAdapter().getPageTitle(3));
        home.viewPager.setCurrentItem(3);
        StandIn.run(1500);
        HomeOlympiaFragment olympia = TvData.find(activity, HomeOlympiaFragment.class);
        assertEquals(View.VISIBLE, olympia.mError.getVisibility());

        // Tag 0 spans now-3h to now-2h and is over. Tag 1 spans now-1h to now+1h and is running.
        // Tag 2 starts a day from now.
        StandIn.put("olympia.json", "[" + day("Tag 0", now.minusHours(3), "1", "Vorbei") + "," + day("Tag 1", now.minusHours(1), "1", "Schwimmen", "Rudern") + ","
                + day("Tag 2", now.plusDays(1), "2", "Turnen") + "]");
        olympia.mError.performClick();
        StandIn.run(1500);
        assertEquals(View.GONE, olympia.mLoading.getVisibility());
        RecyclerView days = olympia.mOlympiaDays;
        // Two cards are expected, because Tag 0 has ended; Tag 1 comes first.
        assertEquals(2, days.getAdapter().getItemCount());
        View card = days.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tag 1", ((TextView) card.findViewById(R.id.olympia_day_title)).getText().toString());
        ViewGroup shows = (ViewGroup) card.findViewById(R.id.olympia_day_shows);
        assertEquals(2, shows.getChildCount());
        // Each show row reads its start time in the feed's pattern, then two spaces, then the
        // title.
        assertEquals(now.minusHours(1).toString("yyyy-MM-dd HH:mm:ss") + "  Schwimmen", ((TextView) shows.getChildAt(0)).getText().toString());
    }
}
