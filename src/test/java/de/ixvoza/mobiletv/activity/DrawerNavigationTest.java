/*
 * Exercises MainActivity's navigation drawer under Robolectric: fixed items on phone and tablet
 * layouts, the login-gated purchases item, zapping screens opened by bus events, and
 * recommendation items inserted into the drawer. Its static helpers form a chain that other
 * activity tests reuse. start builds and resumes the activity. open slides the drawer open with
 * settle, clicks an item and waits for the drawer to shut. check wraps open with assertions on the
 * fragment class, the item's selection and the closed drawer. Each test works on one activity, so
 * every check starts from the screen the previous one left.
 */
package de.ixvoza.mobiletv.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.fragment.EpgFragment;
import de.ixvoza.mobiletv.fragment.HomeFragment;
import de.ixvoza.mobiletv.fragment.InfoFragment;
import de.ixvoza.mobiletv.fragment.LiveStandingsFragment;
import de.ixvoza.mobiletv.fragment.MatchDayContentFragment;
import de.ixvoza.mobiletv.fragment.MyPurchases;
import de.ixvoza.mobiletv.fragment.NowTVFragment;
import de.ixvoza.mobiletv.fragment.OnlyVodafoneFragment;
import de.ixvoza.mobiletv.fragment.ReminderFragment;
import de.ixvoza.mobiletv.fragment.SettingsFragment;
import de.ixvoza.mobiletv.fragment.TabletLiveFragment;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.fragment.PlayerFragmentTest;
import de.ixvoza.mobiletv.fragment.NetzkinoListFragment;
import de.ixvoza.mobiletv.event.RecommendationsCreated;
import de.ixvoza.mobiletv.event.ShowFutureShowEvent;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.WebViewFragment;
import de.ixvoza.mobiletv.fragment.WorldCupFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.HomePhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.InfoPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.LivePhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.SkyBundesligaFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import netm.de.teaserview.model.Recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each fixed drawer item opens its screen and closes the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** Draws frames until the drawer has settled open or shut. */
    public static void settle(MainActivity activity, boolean open) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // DrawerLayout moves only while drawn, so each pass gives 30 of run time and draws the
        // whole window into an off-screen 320 by 480 bitmap. The loop stops once the open state
        // matches, or after 40 frames, so a stuck drawer fails at the caller's assertion instead
        // of hanging.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40 && drawer.isDrawerOpen(Gravity.LEFT) != open; frame++) {
            StandIn.run(30);
            activity.getWindow().getDecorView().draw(canvas);
        }
        // The trailing run gives the click's fragment transaction time after the drawer state
        // flips; callers look up fragment tags straight afterwards.
        StandIn.run(300);
    }

    /** Opens the drawer, clicks the item and returns what the container then holds under tag. */
    static Fragment open(MainActivity activity, int item, String tag) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        settle(activity, true);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.findViewById(item).performClick();
        settle(activity, false);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static MainActivity start() {
        // setup takes the activity through create, start and resume; the run after it lets Home be
        // added and the work queued at resume proceed, so callers can read Tags.contentTag at
        // once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        return activity;
    }

    /**
     * Every drawer item must pass four checks: some fragment under the content tag, exactly the
     * expected class rather than a subclass, the item view selected, and the drawer shut.
     */
    static void check(MainActivity activity, int item, Class<?> expected) {
        Fragment content = open(activity, item, Tags.contentTag);
        assertNotNull(content);
        assertEquals(expected, content.getClass());
        assertTrue(activity.findViewById(item).isSelected());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void phoneItemsOpenTheirScreens() {
        MainActivity activity = start();
        // Each check opens from the screen the previous one left, so the list also covers
        // switching between each neighbouring pair.
        check(activity, R.id.main_menu_now_id, TVProgramFragment.class);
        check(activity, R.id.main_menu_bundesliga_live2, LivePhoneFragment.class);
        // Both live items open LivePhoneFragment and differ only in the league stored under
        // currentLeagueKey: live2 stores 2, live1 stores 1. The default 0 would mean nothing was
        // stored.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Constants.currentLeagueKey, 0));
        check(activity, R.id.main_menu_bundesliga_live1, LivePhoneFragment.class);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Constants.currentLeagueKey, 0));
        check(activity, R.id.main_menu_top_titles_id, MatchDayContentFragment.class);
        check(activity, R.id.main_menu_odds_notifications_id, LiveStandingsFragment.class);
        check(activity, R.id.main_menu_sky_bundesliga_general, SkyBundesligaFragment.class);
        check(activity, R.id.main_menu_reminder_id, ReminderFragment.class);
        check(activity, R.id.main_menu_info_id, InfoPhoneFragment.class);
        check(activity, R.id.main_menu_settings, SettingsFragment.class);
        check(activity, R.id.main_menu_home_id, HomePhoneFragment.class);
        // zapping goes over the content, into now_tv_container
        Fragment zapping = open(activity, R.id.main_menu_zapping_id, Tags.NOW_TV);
        assertTrue(zapping instanceof EpgPhoneFragment);
        // Comparing the parent view's id checks where the view was actually attached, which the
        // tag lookup alone does not show.
        assertEquals(R.id.now_tv_container, ((android.view.View) zapping.getView().getParent()).getId());
        // another item leaves zapping for its screen, with the drawer unlocked; Back leaves zapping for Home
        check(activity, R.id.main_menu_info_id, InfoPhoneFragment.class);
        // Null under NOW_TV means the zapping fragment was removed, not merely covered by the info
        // screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.LEFT));
        open(activity, R.id.main_menu_zapping_id, Tags.NOW_TV);
        activity.onBackPressed();
        settle(activity, false);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof HomePhoneFragment);
        // Back from zapping must not count as the first press of the double-back exit.
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletItemsOpenTheirScreens() {
        MainActivity activity = start();
        check(activity, R.id.main_menu_now_id, EpgFragment.class);
        check(activity, R.id.main_menu_info_id, InfoFragment.class);
        check(activity, R.id.main_menu_home_id, HomeFragment.class);
        check(activity, R.id.main_menu_odds_notifications_id, LiveStandingsFragment.class);
        assertTrue(open(activity, R.id.main_menu_zapping_id, Tags.NOW_TV) instanceof NowTVFragment);
        // the live screens take their arguments from the intent's extras
        assertNotNull(activity.getIntent().getExtras());
        // Live 1 (once: see README, "Tests") leaves zapping and shows the conference, then the matches
        check(activity, R.id.main_menu_bundesliga_live1, TabletLiveFragment.class);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV));
        final ViewGroup boxes = (ViewGroup) activity.findViewById(R.id.live_left_list_container);
        // The match boxes fill in later, so the test waits until the container is visible and
        // holds more than one child; child 1 must then carry MatchData as its tag.
        StandIn.idleUntil(() -> boxes.getChildCount() > 1 && boxes.getVisibility() == View.VISIBLE);
        assertTrue(boxes.getChildAt(1).getTag() instanceof MatchData);
    }

    @Test
    public void myPurchasesOnlyBehindTheLoginCheck() {
        MainActivity activity = start();
        Fragment content = open(activity, R.id.main_menu_my_purchases, Tags.contentTag);
        // not signed in, on no allowed operator: the check refuses, Home and the drawer stay
        assertTrue(content instanceof HomePhoneFragment);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        // The refusal is a fragment added under the empty tag, while the content stays Home and
        // the drawer stays open.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof OnlyVodafoneFragment);

        // on Vodafone mobile data the tap signs in (the network identifies the device), then opens My purchases
        PlayerFragmentTest.onVodafoneMobile(true);
        check(activity, R.id.main_menu_my_purchases, MyPurchases.class);
    }

    @Test
    public void carouselChannelAndFutureShowOpenTheZappingScreens() {
        MainActivity activity = start();
        // Takes the second channel of the first list returned for now, so the sample data must
        // hold at least two channels there.
        Channel channel = StandIn.await(ChannelController.getChannelEpg(new DateTime(), true)).get(0).get(1);
        BaseApplication.eventBus.post(new PlayChannelCarusel(channel, null, false));
        StandIn.run(1500);
        Fragment zapping = activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV);
        assertTrue(zapping instanceof EpgPhoneFragment);
        // The posted channel must reach the zapping fragment's arguments unchanged, under
        // "playchannel.carusel".
        assertEquals(channel, zapping.getArguments().getSerializable("playchannel.carusel"));

        Channel.Show show = channel.shows.get(channel.shows.size() - 1);
        // A future show opens a second EpgPhoneFragment under Tags.CAROUSEL, a tag separate from
        // NOW_TV, with the show under "future.show".
        BaseApplication.eventBus.post(new ShowFutureShowEvent(show, null));
        StandIn.run(500);
        Fragment future = activity.getSupportFragmentManager().findFragmentByTag(Tags.CAROUSEL);
        assertTrue(future instanceof EpgPhoneFragment);
        assertEquals(show, future.getArguments().getSerializable("future.show"));
    }

    /** Once a play identifies the user, the first teaser screen's items join the drawer; "netzkino" opens Netzkino. */
    @Test
    public void identifiedUserGetsTheServersRecommendations() {
        // Set before start, so the activity runs on that network from its first resume.
        PlayerFragmentTest.onVodafoneMobile(true);
        MainActivity activity = start();
        BaseApplication.eventBus.post(new PlayChannelCommand(PlayerFragmentTest.channel(1, "live/kanal1"), null, new Rect(0, 0, 320, 180)));
        final LinearLayout menu = (LinearLayout) activity.findViewById(R.id.drawer_menu_container);
        // Child 11 is the first slot after the fixed phone items. The wait ends once that view
        // carries something under recommendation_tag_key; children 11 and 13 then hold the first
        // and third recommendations.
        StandIn.idleUntil(() -> menu.getChildAt(11).getTag(R.id.recommendation_tag_key) != null);
        assertEquals("Filme gratis", ((TextView) menu.getChildAt(11)).getText().toString());
        assertEquals("Kanal Eins live", ((TextView) menu.getChildAt(13)).getText().toString());

        menu.getChildAt(11).performClick();
        StandIn.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof NetzkinoListFragment);
    }

    @Test
    public void recommendationItemsOpenWebViewBrowserOrFanSpecial() {
        MainActivity activity = start();
        // One hand-built item per type, titled with the type name so each view's text shows which
        // item sits at which index. The ?a=b query shows how the user id is joined to a link that
        // already has a query.
        List<Recommendation> items = new ArrayList<Recommendation>();
        for (Recommendation.Type type : new Recommendation.Type[]{Recommendation.Type.WEBVIEW, Recommendation.Type.BROWSER, Recommendation.Type.FAN_SPECIAL}) {
            Recommendation r = new Recommendation();
            r.type = type;
            r.title = type.name();
            r.iconUrl = "http://127.0.0.1/icon.png";
            r.linkLocation = "http://127.0.0.1/" + type.name() + "?a=b";
            items.add(r);
        }
        // No run follows the post before the menu is read, so the items must be inserted while the
        // bus delivers the event.
        BaseApplication.eventBus.post(new RecommendationsCreated(items));
        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.drawer_menu_container);
        // inserted at child 11 (phones), in list order
        assertEquals("WEBVIEW", ((TextView) menu.getChildAt(11)).getText().toString());
        assertEquals("FAN_SPECIAL", ((TextView) menu.getChildAt(13)).getText().toString());

        menu.getChildAt(11).performClick();
        StandIn.run(500);
        Fragment web = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(web instanceof WebViewFragment);
        // WEBVIEW opens inside the app, and the link goes into "openwebview.url" exactly as given,
        // without the user id.
        assertEquals("http://127.0.0.1/WEBVIEW?a=b", web.getArguments().getString("openwebview.url"));

        menu.getChildAt(12).performClick();
        // BROWSER changes no fragment; it starts an ACTION_VIEW intent whose link has rma_user_id
        // appended after the existing ?a=b.
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://127.0.0.1/BROWSER?a=b&rma_user_id="));

        menu.getChildAt(13).performClick();
        StandIn.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof WorldCupFragment);
    }
}
