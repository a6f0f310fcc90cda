/*
 * Tests the live Bundesliga screen on phone and tablet. liveDay builds the data: a match day with
 * one running match and one for tomorrow, a stream window for the running match, its live result,
 * and a conference show put into channel 37 of the sample channel list. start() swaps the app's
 * Picasso for one that records each requested URL in fetched and answers with a 1x1 bitmap, so
 * count() can measure the periodic preview refreshes. Timing checks mix looper clock moves
 * (idleFor) with real-time waits (pause, StandIn.idleUntil) while the server answers come.
 * dropCached clears answers that API classes keep in static caches from earlier tests.
 */
package de.ixvoza.mobiletv.skybungesliga;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.fragment.NavigationDrawerFragment;
import de.ixvoza.mobiletv.fragment.EPGMetaboxFragment;
import de.ixvoza.mobiletv.fragment.MatchDetailsMetaboxFragment;
import de.ixvoza.mobiletv.fragment.TabletLiveFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.phone.LivePhoneFragment;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.widget.ChannelBoxView;

import net.norvezo.avo.avoandroid.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bundesliga live 1/2 from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class BundesligaLiveTest {

    @BeforeClass
    public static void standIn() {
        // Runs once before any test of the class.
        StandIn.start();
    }

    /** The preview URLs that the app's Picasso fetches. */
    static final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());

    /** The two leagues; league 1's current day 5: 1101 (101-102, 1:0) kicked off 30 minutes ago, 1102 (103-104) tomorrow. */
    static void liveDay() {
        // Match 1101 starts 30 minutes before now and 1102 one day later, so only 1101 is running.
        SkyBundesligaHubTest.twoLeagues();
        DateTime now = new DateTime();
        StandIn.put("football/22/2016/matchdays.json", "[{\"soccerDocument\":{\"competitionId\":22,\"seasonId\":2016,\"matchDay\":5,\"matchData\":["
                + match(1101, 101, 102, now.minusMinutes(30)) + "," + match(1102, 103, 104, now.plusDays(1)) + "]}}]");
        // Only 1101 has a stream, from 35 minutes ago to 90 minutes ahead, so it is live now. The
        // app fetches its preview with "&f=f12" appended, which is the URL the tablet test counts.
        StandIn.put("football/22/2016/stream_availability.json", "{\"matchStreamInfos\":[{\"matchId\":1101,\"streamStart\":\"" + local(now.minusMinutes(35))
                + "\",\"streamEnd\":\"" + local(now.plusMinutes(90)) + "\",\"streamChannel\":\"ch39\",\"previewUrl\":\"https://img.example/preview/1101.jpg\","
                + "\"channelLogoUrl\":\"https://img.example/logo/39.png\",\"channelLogoUrl2\":\"https://img.example/logo2/39.png\",\"streamDetailsAvailable\":true}]}");
        // Starts the running match at 1:0.
        liveResult(1);
        // the channel list carries the conference channel's running show
        try {
            // Reads stubs/data/channels.json as UTF-8 and inserts a shows array right after the
            // opening of the id 37 entry. The show runs from one hour ago to one hour ahead, and
            // its "Konferenz live" title is what the phone list shows in row 1. The inserted text
            // depends on the file spelling that opening exactly as "{\"id\": 37,".
            StandIn.put("channels.json", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/channels.json")), "UTF-8")
                    .replace("{\"id\": 37,", "{\"id\": 37, \"shows\": [{\"showId\": \"konf\", \"channelId\": 37, \"start\": \"" + now.minusHours(1).toString(ISODateTimeFormat.dateTimeNoMillis())
                            + "\", \"end\": \"" + now.plusHours(1).toString(ISODateTimeFormat.dateTimeNoMillis()) + "\", \"title\": {\"lang\": \"de\", \"content\": \"Konferenz\"}, "
                            + "\"formatTitle\": {\"lang\": \"de\", \"content\": \"Konferenz live\"}, \"description\": {\"lang\": \"de\", \"content\": \"Alle Spiele\"}}],"));
        } catch (IOException e) {
            // Wrapped as unchecked so that liveDay and its callers need not declare IOException.
            throw new IllegalStateException(e);
        }
    }

    static void liveResult(int homeScore) {
        // Serves game 1101 as playing in the first half, with the given home score and 0 away; for
        // example, liveResult(2) shows as "2:0".
        StandIn.put("football/22/2016/live_results.json", "{\"soccerDocument\":{\"competitionId\":22,\"seasonId\":2016,\"matchData\":[{\"result\":{\"gameId\":1101,"
                + "\"matchStatus\":\"Playing\",\"period\":\"FirstHalf\",\"homeTeam\":{\"teamId\":101,\"teamName\":\"FC Nord\",\"score\":" + homeScore
                + ",\"scorers\":[],\"substitutions\":[]},\"awayTeam\":{\"teamId\":102,\"teamName\":\"SV Süd\",\"score\":0,\"scorers\":[],\"substitutions\":[]}}}]}}");
    }

    private static String match(int id, int home, int away, DateTime start) {
        // The date is the start in UTC and localDate is the start in its own zone, both in
        // "yyyy-MM-dd HH:mm:ss"; every match is served as PreMatch on day 5.
        return "{\"matchInfo\":{\"matchId\":" + id + ",\"matchDay\":5,\"date\":\"" + start.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss")
                + "\",\"localDate\":\"" + local(start) + "\",\"period\":\"PreMatch\",\"recapVideoAvailable\":false},\"teamData\":[{\"teamId\":" + home
                + ",\"side\":\"Home\",\"scorers\":[],\"substitutions\":[]},{\"teamId\":" + away + ",\"side\":\"Away\",\"scorers\":[],\"substitutions\":[]}]}";
    }

    private static String local(DateTime time) {
        // Formats in the DateTime's own zone, which is the JVM default zone for the new DateTime()
        // values used here.
        return time.toString("yyyy-MM-dd HH:mm:ss");
    }

    /** No answers of earlier tests of this JVM in the cache the API class keeps (static). */
    static void dropCached(Class<?> api, String... keys) {
        // Reads the class's private static cacheService by reflection and stores an empty byte
        // array under each key; any failure, such as a missing field, becomes an
        // IllegalStateException.
        try {
            java.lang.reflect.Field field = api.getDeclaredField("cacheService");
            field.setAccessible(true);
            for (String key : keys) {
                ((CacheService) field.get(null)).storeBytes(key, new byte[0], 0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app with a Picasso that records what it fetches, and lets the periodic loading store both leagues. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Caches are cleared after setup and before time runs, so the first loading reads this
        // test's answers.
        dropCached(CoreApiManager.class, "channelswos");
        dropCached(FootballApiManager.class, "matchday/22/2016");
        fetched.clear();
        // The activity is built first because the Picasso builder needs it as its context; both
        // static fields receive the same instance.
        BaseApplication.picasso = BaseApplication.picassoInstance = new Picasso.Builder(activity).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                fetched.add(uri.toString());
                // Every fetch succeeds with a 1x1 bitmap, so no preview fails.
                return new Response(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false);
            }

            @Override
            public void shutdown() {
            }
        }).build();
        // 4000 ms lets the periodic loading store both leagues before the test opens a screen.
        StandIn.run(4000);
        return activity;
    }

    /**
     * Counts exact matches only, so a URL with a different suffix is not counted.
     */
    static int count(String url) {
        int n = 0;
        for (String u : new ArrayList<String>(fetched)) {
            n += u.equals(url) ? 1 : 0;
        }
        return n;
    }

    /** Lets answers come for the given real time while the looper clock stands still. */
    static void pause(int millis) {
        // The deadline is wall-clock time; for example, pause(1000) keeps idling until one real
        // second has passed.
        long end = System.currentTimeMillis() + millis;
        StandIn.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static void scoreIs(final ListView list, final int position, final String score) {
        // Waits until the list has more than position rows and that row shows the score; position
        // 2 needs at least three rows.
        StandIn.idleUntil(() -> list.getAdapter().getCount() > position && score.equals(text(list, position, R.id.bundes_score_text)));
    }

    static String text(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter rather than reading an on-screen one, so it
        // shows the adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void phoneLiveShowsConferenceAndMatchDayRefreshesAndPlays() {
        liveDay();
        MainActivity activity = start();
        // the match day fails first: the error panel's reload loads it once the server answers
        StandIn.put("football/22/2016/matchdays.json", "[]");
        activity.findViewById(R.id.main_menu_bundesliga_live1).performClick();
        // Runs the due tasks without moving the looper clock, so the fragment is attached before
        // it is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final Fragment live = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(live instanceof LivePhoneFragment);
        final View view = live.getView();
        StandIn.idleUntil(() -> view.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        // The full data is served again before reload is clicked, so the reload succeeds.
        liveDay();
        view.findViewById(R.id.reload).performClick();
        final ListView list = (ListView) view.findViewById(R.id.list);
        // (idle() keeps the looper clock still while the answers come)
        scoreIs(list, 2, "1:0");
        assertEquals(View.VISIBLE, view.findViewById(R.id.content).getVisibility());
        // the current match day's title, the conference channel, then the running match before tomorrow's
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("5. " + activity.getString(R.string.match_day_headline), text(list, 0, R.id.bundes_title_text));
        assertEquals("Konferenz live", text(list, 1, R.id.channel_title));
        assertEquals("SGE", text(list, 2, R.id.bundes_home_name));
        assertEquals("SCF", text(list, 3, R.id.bundes_home_name));

        // the conference preview every 15 s, the live results every 60 s
        final String preview = "https://img.example/preview/37.jpg&f=f12";
        // Records the count so far, so only the fetches made after this point are compared.
        final int previews = count(preview);
        assertTrue(previews >= 1);
        // The new score is served before time moves. After 30 s the preview has been fetched twice
        // more at 15 s each, but the 60 s live result is not yet due, so the score must stay 1:0.
        // After 60 s in all it becomes 2:0.
        liveResult(2);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StandIn.idleUntil(() -> count(preview) == previews + 2);
        // a second for an early live-result answer to come (it must not)
        pause(1000);
        assertEquals("1:0", text(list, 2, R.id.bundes_score_text));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        scoreIs(list, 2, "2:0");

        // Takes the list of play requests before clicking, so the click's request is its first
        // entry.
        List<PlayRequestEvent> requests = MatchDayBrowserTest.playRequests();
        view.findViewById(R.id.btn_play).performClick();
        // On the phone, play asks for the conference channel 37.
        assertEquals(37, (int) requests.get(0).channel.id);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLiveShowsChannelThenMatchInTheMetaboxAndPlaysIt() {
        liveDay();
        MainActivity activity = start();
        activity.findViewById(R.id.main_menu_bundesliga_live1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment live = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(live instanceof TabletLiveFragment);
        final ViewGroup boxes = (ViewGroup) live.getView().findViewById(R.id.live_left_list_container);
        // Three boxes: the channel box, then 1101 and 1102, each match box tagged with its
        // MatchData.
        StandIn.idleUntil(() -> boxes.getChildCount() == 3 && boxes.getVisibility() == View.VISIBLE);
        // the conference channel first and chosen: its EPG in the metabox
        assertTrue(boxes.getChildAt(0) instanceof ChannelBoxView);
        assertEquals(1101, (int) ((MatchData) boxes.getChildAt(1).getTag()).matchInfo.matchId);
        assertEquals(1102, (int) ((MatchData) boxes.getChildAt(2).getTag()).matchInfo.matchId);
        // Runs the pending fragment work so the channel's metabox is attached before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.metaBoxTag) instanceof EPGMetaboxFragment);

        // the running match: its details, its preview every 15 s, play asks for it live
        boxes.getChildAt(1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.metaBoxTag) instanceof MatchDetailsMetaboxFragment);
        final String preview = "https://img.example/preview/1101.jpg&f=f12";
        final int previews = count(preview);
        // Moving the clock by one 15 s period must produce exactly one more fetch of the match
        // preview.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StandIn.idleUntil(() -> count(preview) == previews + 1);
        List<PlayRequestEvent> requests = MatchDayBrowserTest.playRequests();
        live.getView().findViewById(R.id.live_play_button).performClick();
        assertEquals(1101, (int) requests.get(0).matchData.matchInfo.matchId);
        // The request carries match 1101 and is not marked for automatic playback.
        assertFalse(requests.get(0).autoPlay);


        // reload keeps the chosen entry: tomorrow's match, then the channel
        boxes.getChildAt(2).performClick();
        live.getView().findViewById(R.id.button_live_refresh).performClick();
        // Two real seconds let the refresh's answers arrive; the selection must stay on the chosen
        // box.
        pause(2000);
        assertTrue(boxes.getChildAt(2).isSelected());
        assertFalse(boxes.getChildAt(0).isSelected() || boxes.getChildAt(1).isSelected());
        boxes.getChildAt(0).performClick();
        live.getView().findViewById(R.id.button_live_refresh).performClick();
        // The same holds with the channel box chosen: after refresh only box 0 is selected.
        pause(2000);
        assertTrue(boxes.getChildAt(0).isSelected());
        assertFalse(boxes.getChildAt(1).isSelected() || boxes.getChildAt(2).isSelected());
    }

    /** A match reminder's OK (the match's id in the intent, then live 1) opens the tablet live screen with that match chosen. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aMatchRemindersMatchIsChosenOnTheTabletLiveScreen() {
        liveDay();
        MainActivity activity = start();
        // The reminder names match 1102 with start mode 1 and is put on the activity's intent
        // under ReminderEvent's class name before navigation is posted.
        ReminderEvent reminder = new ReminderEvent();
        reminder.objectId = "1102";
        reminder.startMode = 1;
        activity.getIntent().putExtra(ReminderEvent.class.getName(), reminder);
        // Navigation goes to the drawer's default menu index through the event bus.
        BaseApplication.eventBus.post(new NavigateCommand(NavigationDrawerFragment.defaultMenuIndex, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment live = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(live instanceof TabletLiveFragment);
        final ViewGroup boxes = (ViewGroup) live.getView().findViewById(R.id.live_left_list_container);
        StandIn.idleUntil(() -> boxes.getChildCount() == 3 && boxes.getVisibility() == View.VISIBLE);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Box 2 is match 1102, so the reminder's match is chosen rather than the channel.
        assertTrue(boxes.getChildAt(2).isSelected());
        assertFalse(boxes.getChildAt(0).isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.metaBoxTag) instanceof MatchDetailsMetaboxFragment);
    }
}
