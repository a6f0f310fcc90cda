/*
 * Tests the match-day picker on the first league's hub page. The expandable header opens a 34-day
 * grid behind a dark layer, and picking a day loads its match cards, retitles the header and
 * closes the picker. The test then clears the server with StandIn.fresh and picks day 1 to bring
 * up the error panel. After serving the data again it presses reload, then checks the reopened
 * grid's width and the selected day's colours. The pick helper maps a day number to grid position
 * day minus one.
 */
package de.ixvoza.mobiletv.skybungesliga;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;

import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.skybungesliga.fragment.MatchDayFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import net.norvezo.avo.avoandroid.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The match-day picker of the hub's first league tab. */
@RunWith(RobolectricTestRunner.class)
public class MatchDayPickerTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void pickerLoadsThePickedDayClosesAndReloadsAfterAnError() {
        SkyBundesligaHubTest.twoLeagues();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SkyBundesligaHubTest.openHub(activity);
        Fragment hub = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        View page = null;
        for (Fragment f : hub.getChildFragmentManager().getFragments()) {
            // Picks the page whose bl-league argument is 1, the first league.
            if (f instanceof MatchDayFragment && f.getArguments().getInt("bl-league") == 1) {
                page = f.getView();
            }
        }
        ExpandableLayout header = (ExpandableLayout) page.findViewById(R.id.expand_header);
        TextView title = (TextView) page.findViewById(R.id.header_title);
        View darkLayer = page.findViewById(R.id.darklayer);
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.matchday_grid);
        RecyclerView cards = (RecyclerView) page.findViewById(R.id.match_cards);
        // Before any pick, the title names day 2.
        assertEquals(activity.getString(R.string.title_matchday, "2"), title.getText().toString());

        // Clicking the header layout shows the dark layer at once, so no run is needed before the
        // asserts.
        header.getHeaderLayout().performClick();
        assertEquals(View.VISIBLE, darkLayer.getVisibility());
        assertEquals(34, grid.getAdapter().getItemCount());
        pick(grid, 3);
        // Lets the day's request finish before the title and cards are read.
        StandIn.run(2000);
        assertEquals(activity.getString(R.string.title_matchday, "3"), title.getText().toString());
        assertEquals(View.GONE, darkLayer.getVisibility());
        // day 3: FC Nord (SGE) - TSV Ost (SCF), without a channel card
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("SCF", SkyBundesligaHubTest.text(cards, 0, 2131624611));

        header.getHeaderLayout().performClick();
        // Opens the picker again and closes it by tapping the dark layer instead of picking a day.
        darkLayer.performClick();
        assertEquals(View.GONE, darkLayer.getVisibility());

        // the server fails: the error panel's reload button loads the day again once it answers
        // (day 1 has no stream availability: its matches show without a channel)
        StandIn.fresh();
        header.getHeaderLayout().performClick();
        pick(grid, 1);
        StandIn.run(2000);
        View error = page.findViewById(2131624443);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Serves the data again before the reload, so the retried request succeeds.
        SkyBundesligaHubTest.twoLeagues();
        page.findViewById(2131624444).performClick();
        StandIn.run(2000);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals("FCA", SkyBundesligaHubTest.text(cards, cards.getAdapter().getItemCount() - 2, 2131624611));

        // open, the grid takes the page's width; the picked day is white on a solid colour
        header.getHeaderLayout().performClick();
        // Gives the expanding grid time to lay out, so its width can be compared with the page.
        StandIn.run(300);
        assertEquals(page.getWidth(), grid.getWidth());
        // Position 0 is day 1, the day just loaded, so it is the selected item.
        TextView picked = (TextView) SkyBundesligaHubTest.item(grid, 0);
        assertTrue(picked.isSelected());
        int background = ((ColorDrawable) picked.getBackground().getCurrent()).getColor();
        // Alpha 255 means the background is fully opaque.
        assertEquals(255, Color.alpha(background));
        assertNotEquals(picked.getCurrentTextColor(), background);
    }

    /**
     * Days count from 1 while grid positions count from 0.
     */
    private static void pick(RecyclerView grid, int day) {
        SkyBundesligaHubTest.item(grid, day - 1).performClick();
    }
}
