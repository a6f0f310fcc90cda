package de.ixvoza.mobiletv.skybungesliga;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.skybungesliga.event.DataUpdateAvailableEvent;
import de.ixvoza.mobiletv.skybungesliga.fragment.SkyBundesligaFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import net.norvezo.avo.avoandroid.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Sky Bundesliga hub from the drawer, on the sample data's two leagues. */
@RunWith(RobolectricTestRunner.class)
public class SkyBundesligaHubTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /**
     * The sample data with league 1's match day 2 moved to tomorrow, so that day is the current one
     * at any time of day; each pair of strings given is replaced in every file.
     */
    static void twoLeagues(String... replacements) {
        StandIn.fresh();
        try {
            Path sample = Paths.get("stubs/data");
            for (Path file : Files.walk(sample).filter(Files::isRegularFile).toArray(Path[]::new)) {
                String json = new String(Files.readAllBytes(file), "UTF-8");
                if (file.endsWith("football/22/2016/matchdays.json") || file.endsWith("football/22/2016/stream_availability.json")) {
                    // day 2 (and its streams) tomorrow, so it is current whatever the time of day
                    for (String time : new String[] {"15:00", "15:30", "17:30", "20:00", "20:30", "22:30"}) {
                        json = json.replace("{today+" + time, "{today+" + (24 + Integer.parseInt(time.substring(0, 2))) + time.substring(2));
                    }
                }
                for (int i = 0; i < replacements.length; i += 2) {
                    json = json.replace(replacements[i], replacements[i + 1]);
                }
                StandIn.put(sample.relativize(file).toString(), json);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app, lets the periodic loading store both leagues, and opens the hub from the drawer. */
    static View openHub(MainActivity activity) {
        StandIn.run(4000);
        activity.findViewById(R.id.main_menu_sky_bundesliga_general).performClick();
        StandIn.run(3000);
        Fragment content = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(content instanceof SkyBundesligaFragment);
        return content.getView();
    }

    /** The item view at the position, after a layout pass (a list in an offscreen page is not laid out). */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void hubShowsTabsAndCurrentMatchDayAndPolls() {
        twoLeagues();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hub = openHub(activity);
        ViewPager pager = (ViewPager) hub.findViewById(R.id.fragmentPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.pager_title_bundesliga).toUpperCase(), pager.getAdapter().getPageTitle(0).toString().toUpperCase());
        assertEquals(activity.getString(R.string.pager_title_bundesliga_2).toUpperCase(), pager.getAdapter().getPageTitle(1).toString().toUpperCase());
        assertEquals(activity.getString(R.string.standings).toUpperCase(), pager.getAdapter().getPageTitle(2).toString().toUpperCase());

        // match day 2 is current: its two matches (after the channel card while a conference show runs)
        // with their teams' keys
        RecyclerView cards = (RecyclerView) hub.findViewById(R.id.match_cards);
        assertEquals(2, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
        int first = cards.getAdapter().getItemCount() - 2;
        assertTrue(first == 0 || first == 1);
        StandIn.run(200);
        assertTrue("cards shown below the picker's header", cards.getHeight() > 0);
        assertEquals("SGE", text(cards, first, 2131624609));
        assertEquals("FCA", text(cards, first, 2131624611));
        assertEquals("SCF", text(cards, first + 1, 2131624609));

        final List<Object> updates = new ArrayList<Object>();
        Object listener = new Object() {
            @Subscribe
            public void on(DataUpdateAvailableEvent event) {
                updates.add(event);
            }
        };
        BaseApplication.eventBus.register(listener);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StandIn.run(1500);
        BaseApplication.eventBus.unregister(listener);
        assertTrue(updates.size() >= 1);
    }

    /** A cup listed before the two leagues, and a match's stream without a channel logo. */
    @Test
    public void aCupBeforeTheLeaguesAndAStreamWithoutALogo() {
        twoLeagues("\"https://img.example/logo/39.png\"", "\"\"");
        StandIn.put("football/competitions.json", "{\"competitions\":["
                + "{\"competitionId\":9,\"seasonId\":2016,\"name\":\"Pokal\",\"key\":\"POK\"},"
                + "{\"competitionId\":22,\"seasonId\":2016,\"name\":\"Bundesliga\",\"key\":\"1BL\"},"
                + "{\"competitionId\":87,\"seasonId\":2016,\"name\":\"2. Bundesliga\",\"key\":\"2BL\"}]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hub = openHub(activity);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(22, preferences.getInt(Constants.competitionIdKey, -1));
        assertEquals(87, preferences.getInt(Constants.competition2IdKey, -1));

        // the match whose stream has no logo is shown with its teams
        RecyclerView cards = (RecyclerView) hub.findViewById(R.id.match_cards);
        int first = cards.getAdapter().getItemCount() - 2;
        assertEquals("SGE", text(cards, first, 2131624609));
    }
}
