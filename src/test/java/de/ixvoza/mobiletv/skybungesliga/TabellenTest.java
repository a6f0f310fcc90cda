package de.ixvoza.mobiletv.skybungesliga;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.fragment.LiveStandingsContentFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.skybungesliga.fragment.TabellenFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import net.norvezo.avo.avoandroid.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The hub's Tabelle tab shows league 1 or 2 standings, the chosen league bold. */
@RunWith(RobolectricTestRunner.class)
public class TabellenTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void tabelleShowsEitherLeagueWithTheChosenOneBold() {
        SkyBundesligaHubTest.twoLeagues();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hub = SkyBundesligaHubTest.openHub(activity);
        ((ViewPager) hub.findViewById(R.id.fragmentPager)).setCurrentItem(2);
        // This gives the page change and its standings request 2 s of real time, with the main
        // looper idled in 100 ms steps.
        StandIn.run(2000);
        Fragment tabellen = null;
        // The tab is found by its type among the hub's child fragments, not by a tag; if none
        // matches, tabellen stays null and the getView call below throws.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag).getChildFragmentManager().getFragments()) {
            if (f instanceof TabellenFragment) {
                tabellen = f;
            }
        }
        TextView first = (TextView) tabellen.getView().findViewById(R.id.bundesliga_first);
        TextView second = (TextView) tabellen.getView().findViewById(R.id.bundesliga_second);
        // The first entry is the header row's name cell; the four teams after it are league 1's
        // standings from the sample data.
        assertEquals("[Verein, FC Nord, SV Süd, TSV Ost, SC West]", names(tabellen).toString());
        // assertSame compares against the Typeface instances BaseApplication holds, so the label
        // must use that exact object, not just an equal font.
        assertSame(BaseApplication.robotoBoldTypeface, first.getTypeface());
        assertSame(BaseApplication.robotoRegularTypeface, second.getTypeface());

        // Choosing league 2 reloads the detail table; names looks the detail fragment up again, so
        // it reads whatever fragment now sits in the container.
        second.performClick();
        StandIn.run(2000);
        assertEquals("[Verein, VfB Berg, FC Tal, SV Fluss, TuS See]", names(tabellen).toString());
        assertSame(BaseApplication.robotoBoldTypeface, second.getTypeface());
        assertSame(BaseApplication.robotoRegularTypeface, first.getTypeface());
    }

    /** The name column of the standings table in the Tabelle's detail container (header first). */
    private static List<String> names(Fragment tabellen) {
        // This takes whichever fragment currently occupies the detail container, which may differ
        // from the one found before a league change.
        Fragment detail = tabellen.getChildFragmentManager().findFragmentById(R.id.detail);
        assertTrue(detail instanceof LiveStandingsContentFragment);
        TableLayout table = (TableLayout) detail.getView().findViewById(R.id.tableLayout);
        List<String> names = new ArrayList<String>();
        // Every child row, the header included, is expected to hold a nameView; a row without one
        // leaves name null and the next line throws.
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView name = (TextView) table.getChildAt(i).findViewById(R.id.nameView);
            names.add(name.getText().toString());
        }
        return names;
    }
}
