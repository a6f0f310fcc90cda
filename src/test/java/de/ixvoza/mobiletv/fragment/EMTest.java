/*
 * Tests the EM section that a highlights teaser opens, on phone and tablet. Each test fills
 * StandIn with JSON answers: a teaser screen from highlight, matches from emMatch, and sometimes
 * channels. It then opens the section with openHighlight and checks the matches list, the newsroom
 * and gigagoals web pages, and the match detail with its player and wall. Two pieces of state are
 * shared between tests: the static started controller, which destroy tears down after each test,
 * and the CoreApiManager cache, which dropCachedAnswers clears both before a screen opens and
 * after every test.
 */
package de.ixvoza.mobiletv.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.event.PlayChannelCommand;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.viewholder.EMDateHeaderViewHolder;
import de.ixvoza.mobiletv.viewholder.EMMatchViewHolder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The EM special. */
@RunWith(RobolectricTestRunner.class)
public class EMTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /**
     * Builds one match object. Each team's key is the first two letters of its name in upper case
     * ("Deutschland" gives "DE"), so names need at least two characters. Kick-off is moved to UTC
     * and formatted with the pattern shown, the duration is always 110 and the match name is
     * "home-guest".
     */
    static String emMatch(String home, String guest, DateTime kickOff, String channel, boolean feed) {
        return "{\"home\":{\"name\":\"" + home + "\",\"key\":\"" + home.substring(0, 2).toUpperCase(Locale.ROOT) + "\"},\"guest\":{\"name\":\"" + guest
                + "\",\"key\":\"" + guest.substring(0, 2).toUpperCase(Locale.ROOT) + "\"},\"kickOffTimeInUtc\":\""
                + kickOff.withZone(DateTimeZone.UTC).toString("yyyy-dd-MM HH:mm:ss") + "\",\"duration\":110,\"match\":\"" + home + "-" + guest
                + "\",\"channel\":\"" + channel + "\",\"feedAvailable\":" + feed + "}";
    }

    /** A highlights screen with one teaser that links to the given location. */
    static String highlight(String linkType, String linkLocation) {
        // One screen named highlights with a single teaser placed ROW1/LEFT, 100 wide and 160
        // high; only its link type and location come from the arguments.
        return "[{\"screenId\":1,\"expirationDate\":\"{today+48:00}\",\"lastUpdated\":\"{today+0:00}\",\"name\":\"highlights\",\"items\":[{\"title\":\"Teaser\",\"subtitle\":\"s\",\"description\":\"d\","
                + "\"imageUrl\":\"https://img.example/t.jpg\",\"iconUrl\":\"https://img.example/i.png\",\"linkType\":\"" + linkType + "\",\"linkLocation\":\"" + linkLocation
                + "\",\"order\":1,\"group\":null,\"layout\":{\"verticalPosition\":\"ROW1\",\"horizontalPosition\":\"LEFT\",\"width\":100,\"height\":160}}]}]";
    }

    /**
     * Controller of the activity that openHighlight last started, so destroy can pause, stop and
     * destroy it; null when none is open.
     */
    static ActivityController<MainActivity> started;

    /**
     * The screen's end: EMContentFragment.onDestroy empties EMManager's list, which outlives a test;
     * the answers cached here are dropped for the tests that follow.
     */
    @After
    public void destroy() {
        // The cache is cleared even when the test never started an activity.
        dropCachedAnswers();
        if (started != null) {
            started.pause().stop().destroy();
            started = null;
        }
    }

    /** Starts the app, goes to the Highlights page and taps its first teaser. */
    static MainActivity openHighlight() {
        // Cleared before start so that answers cached by earlier tests do not replace the ones
        // just put into StandIn.
        dropCachedAnswers();
        started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = started.get();
        StandIn.run(1000);
        // The home screen sits under contentTag; page 1 of its view pager is the highlights page
        // that is searched next.
        BaseHomeFragment home = (BaseHomeFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        home.viewPager.setCurrentItem(1);
        StandIn.run(1500);
        RecyclerView list = (RecyclerView) TvData.find(activity, HomeHighlightsFragment.class).getView().findViewById(R.id.highlightsList);
        // Taps the root view of the list's first child, which is the single teaser that highlight
        // defines.
        list.getChildAt(0).findViewById(R.id.root).performClick();
        StandIn.run(1500);
        return activity;
    }

    @Test
    public void highlightOpensEmWithMatchesByDateNewsroomAndGigagoals() {
        // Captured once so that the match times and the expected texts come from the same instant.
        DateTime now = DateTime.now();
        StandIn.fresh();
        StandIn.put("teaserscreens.json", highlight("in-app-section", "euro16"));
        // Three matches: one that kicked off 30 minutes ago on k1 with a feed, and two tomorrow
        // five minutes apart, the second without a feed. Grouped by day this gives 5 rows: header,
        // match, header, match, match.
        StandIn.put("em.json", "[" + emMatch("Deutschland", "Frankreich", now.minusMinutes(30), "k1", true) + ","
                + emMatch("Italien", "Spanien", now.plusDays(1), "k2", true) + "," + emMatch("Polen", "Portugal", now.plusDays(1).plusMinutes(5), "k1", false) + "]");
        MainActivity activity = openHighlight();

        EMContentFragment em = (EMContentFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(em.mMatches.isSelected());
        Fragment matches = em.getChildFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(matches instanceof EMMatchesFragment);
        RecyclerView list = (RecyclerView) matches.getView().findViewById(R.id.fragment_em_matches_list);
        assertEquals(5, list.getAdapter().getItemCount());
        // date header, the running match (live), date header, two matches of tomorrow
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof EMDateHeaderViewHolder);
        EMMatchViewHolder live = (EMMatchViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Deutschland", live.mTeam1Name.getText().toString());
        assertEquals(View.VISIBLE, live.mLiveIndicator.getVisibility());
        TextView tomorrow = ((EMDateHeaderViewHolder) list.findViewHolderForAdapterPosition(2)).mDate;
        // The header shows tomorrow's date as "EEEE, dd. MMM" in the default locale.
        assertEquals(now.plusDays(1).toString("EEEE, dd. MMM"), tomorrow.getText().toString());
        EMMatchViewHolder later = (EMMatchViewHolder) list.findViewHolderForAdapterPosition(3);
        assertEquals("Italien", later.mTeam1Name.getText().toString());
        assertEquals(View.GONE, later.mLiveIndicator.getVisibility());
        // "kk" is the 1 to 24 hour field, so the expected time matches the app's format even
        // around midnight.
        assertEquals(now.plusDays(1).toString("kk:mm"), later.mTime.getText().toString());
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof EMMatchViewHolder);

        // Each tab click is followed by StandIn.run(300) before the last loaded URL of the web
        // view is read.
        em.mNewsroom.performClick();
        StandIn.run(300);
        assertEquals("http://m.tv-stream.example/motv/socialwall/newsroom", shownUrl(em));
        em.mGigaGoals.performClick();
        StandIn.run(300);
        assertTrue(em.mGigaGoals.isSelected());
        assertEquals("http://m.tv-stream.example/motv/rma/gigagoals/androidsp", shownUrl(em));
    }

    @Test
    public void liveMatchOpensDetailThatPollsPreviewPlaysItsChannelAndLoadsItsWall() {
        StandIn.fresh();
        StandIn.put("teaserscreens.json", highlight("in-app-section", "euro16"));
        // One channel, id 1, named "Eins", whose name the play command must carry.
        StandIn.put("channels.json", "[{\"id\":1,\"name\":\"Eins\",\"contentUri\":\"live/1\",\"order\":1,\"previewImage\":\"https://img.example/p1.jpg\"}]");
        StandIn.put("em.json", "[" + emMatch("Deutschland", "Frankreich", DateTime.now().minusMinutes(30), "k1", true) + "]");
        MainActivity activity = openHighlight();
        EMContentFragment em = (EMContentFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        RecyclerView list = (RecyclerView) em.getChildFragmentManager().findFragmentByTag(Tags.contentTag).getView().findViewById(R.id.fragment_em_matches_list);
        ((EMMatchViewHolder) list.findViewHolderForAdapterPosition(1)).mMatchView.performClick();
        StandIn.run(1500);

        EMDetailFragment detail = (EMDetailFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.emDetailTag);
        assertEquals("Deutschland", detail.mTeam1Name.getText().toString());
        // live with its channel loaded: the preview poll fetches the channel's preview image
        assertEquals(ImageView.ScaleType.CENTER_CROP, detail.mPreview.getScaleType());
        Fragment wall = detail.getChildFragmentManager().findFragmentByTag(Tags.newsRoomTag);
        assertEquals("http://m.tv-stream.example/motv/socialwall/Deutschland-Frankreich", url(wall));

        // Registered only around the click, so only commands posted while the click runs are
        // recorded.
        Posts posts = new Posts();
        BaseApplication.eventBus.register(posts);
        detail.mPlay.performClick();
        BaseApplication.eventBus.unregister(posts);
        StandIn.run(500);
        assertEquals("Eins", posts.commands.get(0).channel.name);
        Fragment player = detail.getChildFragmentManager().findFragmentByTag(Tags.playerTag);
        assertTrue(player instanceof PlayerFragment);
        // The player's view must sit directly inside the container with this id.
        assertEquals(2131624201, ((View) player.getView().getParent()).getId());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletEmReloadsAfterAnErrorDropsEndedMatchesAndOpensOnlyMatchesWithFeed() {
        DateTime now = DateTime.now();
        StandIn.fresh();
        StandIn.put("teaserscreens.json", highlight("in-app-section", "euro16"));
        // em.json is not put before opening, and the test expects the matches page to show its
        // error view.
        MainActivity activity = openHighlight();
        EMContentFragment em = (EMContentFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        View matches = em.getChildFragmentManager().findFragmentByTag(Tags.contentTag).getView();
        TextView error = (TextView) matches.findViewById(R.id.fragment_em_matches_error);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Put only now, so the reload started by tapping the error view gets them. The first match
        // kicked off 3 hours ago and lasts 110 minutes, so it ended 70 minutes ago and is dropped
        // with its day; the second is tomorrow and has no feed.
        StandIn.put("em.json", "[" + emMatch("Schweden", "Irland", now.minusHours(3), "k1", true) + ","
                + emMatch("Polen", "Portugal", now.plusDays(1), "k1", false) + "]");
        error.performClick();
        StandIn.run(1500);
        assertEquals(View.GONE, error.getVisibility());
        RecyclerView list = (RecyclerView) matches.findViewById(R.id.fragment_em_matches_list);
        // the ended match and its day are gone: the header of tomorrow and its match
        assertEquals(2, list.getAdapter().getItemCount());
        EMMatchViewHolder noFeed = (EMMatchViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Polen", noFeed.mTeam1Name.getText().toString());
        noFeed.mMatchView.performClick();
        StandIn.run(500);
        // A match without a feed opens no detail.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(Tags.emDetailTag));

        em.mGigaGoals.performClick();
        StandIn.run(300);
        // With the tablet qualifier the gigagoals page loads a different address from the one in
        // the phone test.
        assertEquals("http://m.tv-stream.example/motv/rma/gigagoals/androidtb", shownUrl(em));
        // The selected tab is shown in the bold Roboto typeface.
        assertEquals(BaseApplication.robotoBoldTypeface, em.mGigaGoals.getTypeface());
    }

    /** Records what the app posts on the bus. */
    public static class Posts {
        /**
         * Commands are kept in the order they were posted.
         */
        public final List<PlayChannelCommand> commands = new ArrayList<PlayChannelCommand>();

        @Subscribe
        public void play(PlayChannelCommand command) {
            commands.add(command);
        }
    }

    /**
     * CoreApiManager keeps the cache of the first Application of the test JVM, so answers that
     * another test cached would stand in for the data of these tests: they are dropped.
     */
    static void dropCachedAnswers() {
        // get(null) reads cacheService as a static field. Each listed key, the teasers key
        // including the current screen width, is overwritten with an empty byte array.
        try {
            Field field = CoreApiManager.class.getDeclaredField("cacheService");
            field.setAccessible(true);
            for (String key : new String[] {"teasers/" + Common.getScreenWidth(), "channelsws", "channelswos", "worldcupmatches", "worldcupstandings"}) {
                ((CacheService) field.get(null)).storeBytes(key, new byte[0], 0);
            }
        } catch (Exception e) {
            // Any reflection failure becomes an unchecked exception, so callers need not declare
            // it and the test fails at once.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the web view with the shared content id in any page, such as the detail's wall,
     * without checking the page's type.
     */
    static String url(Fragment page) {
        WebView web = (WebView) page.getView().findViewById(R.id.fragment_em_matches_content);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Also asserts that the current content page is the newsroom fragment, which the newsroom tab
     * and the gigagoals tab both show.
     */
    static String shownUrl(EMContentFragment em) {
        Fragment page = em.getChildFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(page instanceof EMNewsroomFragment);
        WebView web = (WebView) page.getView().findViewById(R.id.fragment_em_matches_content);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }
}
