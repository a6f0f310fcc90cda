/*
 * Checks the World Cup screen opened from a Home highlight. Its match list puts German date
 * headers over the matches; a match running now is marked live, and tapping it starts its channel.
 * A standings list is grouped by group. Matches and standings are served as feed entries whose
 * fields are gsx$ keys holding a $t value. Joda's clock is pinned to today's noon during the test,
 * and an Otto subscriber records the PlayChannelCarusel events that taps post.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The World Cup special. */
@RunWith(RobolectricTestRunner.class)
public class WorldCupTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @After
    public void destroy() {
        // Closes what EMTest opened and puts Joda's clock back on system time after fromNoon moved
        // it, so later tests see the real time.
        new EMTest().destroy();
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Registered on the app's bus only around the two taps, so it counts just the plays those taps
     * post.
     */
    public static class Posts {
        public final List<PlayChannelCarusel> plays = new ArrayList<PlayChannelCarusel>();

        @Subscribe
        public void play(PlayChannelCarusel event) {
            plays.add(event);
        }
    }

    /**
     * Takes names and values alternately: entry("game","1","group","A") gives
     * {"gsx$game":{"$t":"1"},"gsx$group":{"$t":"A"}}. An odd count fails with an index error, and
     * values go in unescaped.
     */
    static String entry(String... fieldsAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            json.append(i > 0 ? "," : "").append("\"gsx$").append(fieldsAndValues[i]).append("\":{\"$t\":\"").append(fieldsAndValues[i + 1]).append("\"}");
        }
        return json.append("}").toString();
    }

    /**
     * Kick-off fills the German weekday, the date, the kickoff time and an end two hours later;
     * channel holds the id of the channel a tap plays, and the match with an empty channel posts
     * no play below.
     */
    static String match(String game, DateTime kickOff, String home, String homeKey, String guest, String guestKey, String channel) {
        return entry("game", game, "phase", "Gruppenphase", "group", "A", "weekday", kickOff.toString("EEEE", Locale.GERMAN), "date", kickOff.toString("yyyy-MM-dd"),
                "kickoff", kickOff.toString("HH:mm"), "start", "", "end", kickOff.plusHours(2).toString("HH:mm"), "location", "Stadion",
                "team1", home, "team1key", homeKey, "team2", guest, "team2key", guestKey, "result", "-:-", "channel", channel);
    }

    static String standing(String group, int position, String team, String key) {
        // Points fall with position: 1 gets 3, 4 gets 0.
        return entry("teamkey", key, "team", team, "group", group, "position", "" + position, "games", "1", "wins", "1", "draws", "0", "losses", "0", "points", "" + (4 - position));
    }

    @Test
    public void highlightOpensMatchesByDateThatPlayLiveAndStandingsByGroup() {
        // the running match ends before midnight
        TvData.fromNoon();
        // With the clock at noon this match began at 11:40 and ends at 13:40, so it is live and
        // stays under today's header.
        DateTime running = DateTime.now().minusMinutes(20);
        DateTime tomorrow = DateTime.now().plusDays(1);
        StandIn.fresh();
        StandIn.put("teaserscreens.json", EMTest.highlight("fan_special", "wm"));
        StandIn.put("channels.json", "[{\"id\":1,\"name\":\"Eins\",\"contentUri\":\"live/1\",\"order\":1,\"channelLogo\":\"https://img.example/l1.png\"}]");
        StandIn.put("wm_matches.json", "{\"feed\":{\"entry\":[" + match("1", running, "Deutschland", "DEU", "Frankreich", "FRA", "1") + ","
                + match("2", tomorrow, "Italien", "ITA", "Spanien", "ESP", "") + "]}}");
        String[][] teams = {{"DEU", "Deutschland"}, {"FRA", "Frankreich"}, {"ITA", "Italien"}, {"ESP", "Spanien"},
                {"BRA", "Brasilien"}, {"ARG", "Argentinien"}, {"JPN", "Japan"}, {"USA", "USA"}};
        StringBuilder standings = new StringBuilder();
        for (int i = 0; i < teams.length; i++) {
            // Teams 0 to 3 go to group A and 4 to 7 to group B, at position i % 4 + 1; i = 4 gives
            // Brasilien, B, position 1, 3 points.
            standings.append(i > 0 ? "," : "").append(standing(i < 4 ? "A" : "B", i % 4 + 1, teams[i][1], teams[i][0]));
        }
        StandIn.put("wm_standings.json", "{\"feed\":{\"entry\":[" + standings + "]}}");
        MainActivity activity = EMTest.openHighlight();

        WorldCupFragment worldCup = (WorldCupFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        ListView matches = (ListView) worldCup.getView().findViewById(2131624472);
        // Index 0 is today's header, 1 the running match, 2 tomorrow's header and 3 tomorrow's
        // match.
        assertEquals(4, matches.getAdapter().getCount());
        assertEquals(running.toString("EEEE", Locale.GERMAN) + ", " + running.toString("dd. MMMM yyyy", Locale.GERMAN), matches.getAdapter().getItem(0));
        assertEquals(tomorrow.toString("EEEE", Locale.GERMAN) + ", " + tomorrow.toString("dd. MMMM yyyy", Locale.GERMAN), matches.getAdapter().getItem(2));
        View live = matches.getAdapter().getView(1, null, matches);
        assertEquals(1f, live.findViewById(de.ixvoza.mobiletv.R.id.pulsating_live_icon).getAlpha(), 0f);
        View later = matches.getAdapter().getView(3, null, matches);
        assertEquals(0f, later.findViewById(de.ixvoza.mobiletv.R.id.pulsating_live_icon).getAlpha(), 0f);
        Posts posts = new Posts();
        BaseApplication.eventBus.register(posts);
        // The future match is tapped first; only the live one posts, so one event for "Eins" is
        // expected.
        later.performClick();
        live.performClick();
        BaseApplication.eventBus.unregister(posts);
        assertEquals(1, posts.plays.size());
        assertEquals("Eins", posts.plays.get(0).channel.name);

        ListView groups = (ListView) worldCup.getView().findViewById(2131624473);
        // One header and four teams per group: 0 is "Gruppe A", 1 to 4 are its teams, 5 is "Gruppe
        // B" and 6 is Brasilien.
        assertEquals(10, groups.getAdapter().getCount());
        assertEquals("Gruppe A", groups.getAdapter().getItem(0));
        assertEquals("Gruppe B", groups.getAdapter().getItem(5));
        View brazil = groups.getAdapter().getView(6, null, groups);
        assertEquals("Brasilien", ((TextView) brazil.findViewById(de.ixvoza.mobiletv.R.id.team_name_field)).getText().toString());
        StandIn.run(500);
        assertNotNull(((ImageView) brazil.findViewById(de.ixvoza.mobiletv.R.id.team_logo_field)).getDrawable());
        // on screen, each row has room for its team's name
        assertTrue(groups.getChildAt(6).findViewById(de.ixvoza.mobiletv.R.id.team_name_field).getWidth() > 0);
    }
}
