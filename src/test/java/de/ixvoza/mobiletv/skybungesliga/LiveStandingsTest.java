/*
 * Drives the live standings screen of MainActivity under Robolectric against StandIn. It opens the
 * screen from the drawer, checks the two league tabs, then waits until the first league's table
 * shows the served clubs. Next it rewrites the served standings file and advances the main looper
 * by 15 s, so the periodic refresh shows the changed name. It then switches to the second tab, and
 * finally leaves and re-enters the screen to check which fragment manager holds the pages. Each
 * wait polls the names helper, which reads the name column of the page for the requested league.
 */
package de.ixvoza.mobiletv.skybungesliga;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.fragment.LiveStandingsContentFragment;
import de.ixvoza.mobiletv.fragment.LiveStandingsFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.testing.StandIn;

import net.norvezo.avo.avoandroid.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live standings from the drawer, two league tabs, the table refreshing every 15 s. */
@RunWith(RobolectricTestRunner.class)
public class LiveStandingsTest {

    @BeforeClass
    public static void standIn() {
        // Runs once for the class, before any activity is built, so the app's first requests reach
        // the server.
        StandIn.start();
    }

    @Test
    public void twoTabsAndTheTableRefreshesEvery15s() throws Exception {
        // Serves both leagues' data before the activity exists, so its startup loading already
        // finds it.
        SkyBundesligaHubTest.twoLeagues();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BundesligaLiveTest.dropCached(FootballApiManager.class, "standings/22/2016", "standings/87/2016");
        // Lets the startup loading run for 4000 ms before the drawer item is clicked.
        StandIn.run(4000);
        activity.findViewById(R.id.main_menu_odds_notifications_id).performClick();
        // Idling the main looper runs the pending fragment transaction, so the lookup by content
        // tag finds the new screen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment standings = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(standings instanceof LiveStandingsFragment);
        // The indicator's first child holds one view per tab, so its child count is the tab count.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) standings.getView().findViewById(R.id.livestandingsTabPageIndicator)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        // Tab titles show upper-cased, hence the upper-casing of the expected string.
        assertEquals(activity.getString(R.string.standings_second_league).toUpperCase(), ((TextView) tabs.getChildAt(1)).getText().toString());

        final MainActivity a = activity;
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Polls until the header row plus the first league's four clubs are rendered; the list
        // stays empty while the page has no table.
        StandIn.idleUntil(() -> "[Verein, FC Nord, SV Süd, TSV Ost, SC West]".equals(names(a, false).toString()));

        // the first league's table changes on the server: shown at the next refresh
        String path = "football/22/2016/standings.json";
        StandIn.put(path, new String(Files.readAllBytes(Paths.get("stubs/data", path)), "UTF-8").replace("\"FC Nord\"", "\"FC Nordost\""));
        // Advancing a full 15 s reaches the next scheduled refresh, which fetches the rewritten
        // file.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StandIn.idleUntil(() -> "[Verein, FC Nordost, SV Süd, TSV Ost, SC West]".equals(names(a, false).toString()));

        // The second child is the second league's tab; its page is then found by its
        // isSecondLeague argument.
        tabs.getChildAt(1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandIn.idleUntil(() -> "[Verein, VfB Berg, FC Tal, SV Fluss, TuS See]".equals(names(a, true).toString()));

        // the pages go with the screen: after Info and Tabellen again, the activity holds none, the new screen its two
        activity.findViewById(R.id.main_menu_info_id).performClick();
        activity.findViewById(R.id.main_menu_odds_notifications_id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof LiveStandingsContentFragment);
        }
        // Two pages, one per league, now sit in the new screen's own child fragment manager.
        assertEquals(2, activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag).getChildFragmentManager().getFragments().size());
    }

    /** The name column of the league's page (header first); empty while it has no table. */
    private static List<String> names(MainActivity activity, boolean secondLeague) {
        List<String> names = new ArrayList<String>();
        for (Fragment page : activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag).getChildFragmentManager().getFragments()) {
            // Pages without a view are skipped, so a page that exists but is not yet drawn adds
            // nothing to the list.
            if (page instanceof LiveStandingsContentFragment && page.getArguments().getBoolean("isSecondLeague") == secondLeague && page.getView() != null) {
                TableLayout table = (TableLayout) page.getView().findViewById(R.id.tableLayout);
                // Row 0 is the header, so the column title comes first in the result.
                for (int i = 0; i < table.getChildCount(); i++) {
                    names.add(((TextView) table.getChildAt(i).findViewById(R.id.nameView)).getText().toString());
                }
            }
        }
        return names;
    }
}
