/*
 * Covers the Highlights and Teasers pages of the home pager, fed from teaser screen JSON that the
 * screen and item helpers build and StandIn serves. The first test checks sorting by order, a
 * reload when an AuthEvent for an identified number is posted, and that after Back only the new
 * Home's page answers a tap. The second opens a fresh activity per teaser and checks where each
 * link type leads: a content fragment, an external view intent or a PlayChannelCarusel event. The
 * third checks a four-column grid on a large landscape screen.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.AuthEvent;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static de.ixvoza.mobiletv.fragment.TvData.array;
import static de.ixvoza.mobiletv.fragment.TvData.channel;
import static de.ixvoza.mobiletv.fragment.TvData.show;
import static de.ixvoza.mobiletv.fragment.TvData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tabs: Highlights, Teasers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void highlightsTabShowsItsScreenByOrderAndReloadsWhenIdentified() {
        TvData.fresh();
        // "Zweites" comes without an order (it sorts last) and with an empty image address
        StandIn.put("teaserscreens.json", array(screen("highlights", item("Zweites", "url", "https://a.example/?x", 2).replace("\"order\":2", "\"imageUrl\":\"\""),
                item("Erstes", "in-app-section", "epg", 1))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1500);
        RecyclerView list = ((RecyclerView) TvData.find(activity, HomeHighlightsFragment.class).getView().findViewById(R.id.highlightsList));
        // Erstes (order 1) must lead even though it was put second in the array.
        assertEquals("Erstes", texts(TvData.row(list, 0)).get(0));
        assertEquals("Zweites", texts(TvData.row(list, 1)).get(0));

        StandIn.put("channels.json", array(channel(2, "Zweiter", 1)));
        StandIn.put("teaserscreens.json", array(screen("highlights", item("Neu", "in-app-section", "epg", 1), item("Sender", "start-channel", "2", 2))));
        // Posting MSISDN_IDENTIFIED must make the tab load the screens again; the list then shows
        // the two new items with Neu first.
        BaseApplication.eventBus.post(AuthEvent.MSISDN_IDENTIFIED);
        StandIn.run(1500);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Neu", texts(TvData.row(list, 0)).get(0));

        // a tap on the selected Highlights tab routes the teaser (in-app-section: NavigateCommand)
        TvData.find(activity, BaseHomeFragment.class).viewPager.setCurrentItem(1);
        // A fresh Posts subscriber is registered only for the click, so index 0 is the tap's
        // event.
        Posts posts = new Posts();
        BaseApplication.eventBus.register(posts);
        TvData.row(list, 0).performClick();
        BaseApplication.eventBus.unregister(posts);
        // An in-app-section link to epg posts a NavigateCommand whose page index is the drawer's
        // default menu index.
        assertEquals(NavigationDrawerFragment.defaultMenuIndex, ((NavigateCommand) posts.events.get(0)).pageIndex);

        // Back from that screen to a new Home: its pages alone answer a tap
        StandIn.run(1000);
        // Back leaves the screen opened by the tap. The Home fragment and its list are looked up
        // again afterwards, since the old list belongs to the replaced Home.
        activity.onBackPressed();
        StandIn.run(1500);
        TvData.find(activity, BaseHomeFragment.class).viewPager.setCurrentItem(1);
        list = (RecyclerView) TvData.find(activity, HomeHighlightsFragment.class).getView().findViewById(R.id.highlightsList);
        posts = new Posts();
        BaseApplication.eventBus.register(posts);
        TvData.row(list, 1).performClick();
        StandIn.run(1000);
        BaseApplication.eventBus.unregister(posts);
        // Exactly one event is allowed; a second would mean a tap also reached pages of the
        // earlier Home.
        assertEquals(1, posts.events.size());
        // Row 1 is the start-channel item with location 2, so the carousel event carries channel
        // 2.
        assertEquals(2, (int) ((PlayChannelCarusel) posts.events.get(0)).channel.id);
    }

    @Test
    public void teaserTapsRouteByLinkLocationAndType() {
        TvData.fresh();
        StandIn.put("channels.json", array(channel(2, "Zweiter", 1)));
        // Seven items carry orders 1 to 7, so row i lines up with routes[i].
        StandIn.put("teaserscreens.json", array(screen("empfehlungen", item("Kino", "in-app-section", "netzkino", 1),
                item("Musik", "in-app-section", "deezer", 2), item("EM", "in-app-section", "euro16", 3),
                item("Seite", "in-app-url", "https://b.example/", 4), item("Web", "url", "https://c.example/?a=1", 5),
                item("Sender", "start-channel", "2", 6), item("Fans", "fan_special", "wm", 7))));
        // Intent.class marks an external browser launch and PlayChannelCarusel.class a posted
        // event. The rest are fragment classes expected in the content slot.
        Class<?>[] routes = {NetzkinoListFragment.class, DeezerStartPageFragment.class, EMContentFragment.class,
                WebViewFragment.class, Intent.class, PlayChannelCarusel.class, WorldCupFragment.class};
        for (int i = 0; i < routes.length; i++) {
            // Each route gets its own activity, torn down at the end of the pass, so one tap's
            // navigation does not carry into the next.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            StandIn.run(1500);
            RecyclerView list = ((RecyclerView) TvData.find(activity, HomeTeasersFragment.class).getView().findViewById(R.id.teaser_list));
            // In the default phone configuration the teaser grid has two columns.
            assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
            // Page 2 is the Teasers page; it is made current before the tap.
            TvData.find(activity, BaseHomeFragment.class).viewPager.setCurrentItem(2);
            StandIn.run(300);
            Posts posts = new Posts();
            BaseApplication.eventBus.register(posts);
            TvData.row(list, i).performClick();
            StandIn.run(1000);
            BaseApplication.eventBus.unregister(posts);
            // The result is the content fragment by default; the two branches below replace it for
            // the routes that are not fragments.
            Object result = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
            if (routes[i] == Intent.class) {
                Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                // The url link keeps its own query and gets an rma_user_id parameter appended with
                // an ampersand.
                assertTrue(intent.getDataString().startsWith("https://c.example/?a=1&rma_user_id="));
                result = intent;
            } else if (routes[i] == PlayChannelCarusel.class) {
                assertEquals(2, (int) ((PlayChannelCarusel) posts.events.get(0)).channel.id);
                result = posts.events.get(0);
            }
            assertTrue(routes[i] + " != " + result, routes[i].isInstance(result));
            // Pausing, stopping and destroying the activity ends its lifecycle before the next
            // pass.
            controller.pause().stop().destroy();
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void teasersOnTabletsAreFourColumnsAndKinoOpensNetzkinoFragment() {
        // The sw600dp-land qualifier makes Robolectric pick large-screen landscape resources,
        // where the grid must have four columns.
        TvData.fresh();
        StandIn.put("teaserscreens.json", array(screen("empfehlungen", item("Kino", "in-app-section", "netzkino", 1))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1500);
        HomeTeasersFragment teasers = TvData.find(activity, HomeTeasersFragment.class);
        RecyclerView list = (RecyclerView) teasers.getView().findViewById(R.id.teaser_list);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        TvData.find(activity, BaseHomeFragment.class).viewPager.setCurrentItem(2);
        TvData.row(list, 0).performClick();
        StandIn.run(1000);
        // Here the same netzkino section link must land on NetzkinoFragment, a different class
        // from the list fragment expected in the phone test.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof NetzkinoFragment);
    }

    /**
     * Wraps items in a screen object. The name decides which page reads it: highlights for the
     * Highlights page, empfehlungen for the Teasers page in these tests.
     */
    private static String screen(String name, String... items) {
        return "{\"screenId\":1,\"name\":\"" + name + "\",\"items\":" + array(items) + "}";
    }

    /**
     * Builds one teaser item whose subtitle is the title plus Gruppe. The order is written as a
     * bare number, which the first test strips out with a string replace. No value is escaped.
     */
    private static String item(String title, String linkType, String linkLocation, int order) {
        return "{\"title\":\"" + title + "\",\"subtitle\":\"" + title + " Gruppe\",\"linkType\":\"" + linkType
                + "\",\"linkLocation\":\"" + linkLocation + "\",\"order\":" + order + "}";
    }
}
