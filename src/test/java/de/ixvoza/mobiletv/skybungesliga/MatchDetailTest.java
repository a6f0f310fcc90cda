/*
 * Checks a past match's detail on a phone. The served day 1 data has null substitutions for its
 * away team. The test picks day 1 in the first league's picker and opens the first card's detail.
 * It expects a PhoneDetailFragment under the floating player tag showing 2:1. Pressing the
 * detail's play button must post one PlayRequestEvent, for match 1001.
 */
package de.ixvoza.mobiletv.skybungesliga;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;

import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.skybungesliga.fragment.MatchDayFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.phone.PhoneDetailFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import net.norvezo.avo.avoandroid.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A past match's details from the hub; play asks for its recap. */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void pastMatchShowsItsScoreAndPlaysTheRecap() {
        // the live data name no substitution list (null) for day 1's away team
        String away = "\"teamName\": \"SV Süd\", \"score\": 1, \"scorers\": [], \"substitutions\": ";
        // Serves both leagues with the away team's empty substitution list replaced by null.
        SkyBundesligaHubTest.twoLeagues(away + "[]", away + "null");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SkyBundesligaHubTest.openHub(activity);
        View page = null;
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag).getChildFragmentManager().getFragments()) {
            // Selects the first league's page by its bl-league argument.
            if (f instanceof MatchDayFragment && f.getArguments().getInt("bl-league") == 1) {
                page = f.getView();
            }
        }
        ((ExpandableLayout) page.findViewById(R.id.expand_header)).getHeaderLayout().performClick();
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.matchday_grid);
        // Grid position 0 is day 1.
        SkyBundesligaHubTest.item(grid, 0).performClick();
        StandIn.run(2000);
        // day 1: FC Nord - SV Süd 2:1
        RecyclerView cards = (RecyclerView) page.findViewById(R.id.match_cards);
        // The click goes to a view inside the first card, not the card itself, to open the detail.
        SkyBundesligaHubTest.item(cards, 0).findViewById(2131624589).performClick();
        StandIn.run(2000);

        // The detail sits in the activity's fragment manager under the floating player tag, not
        // under the page.
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag(Tags.floatingPlayerTag);
        assertTrue(detail instanceof PhoneDetailFragment);
        assertEquals("2:1", ((TextView) detail.getView().findViewById(2131624618)).getText().toString());

        // Registered before the click so the request is collected.
        List<PlayRequestEvent> requests = MatchDayBrowserTest.playRequests();
        detail.getView().findViewById(R.id.detail_play_button).performClick();
        StandIn.run(500);
        assertEquals(1, requests.size());
        // 1001 is day 1's match, the one the detail shows.
        assertEquals(1001, (int) requests.get(0).matchData.matchInfo.matchId);
    }
}
