package de.ixvoza.mobiletv.media;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.AvoPlayActivity;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.fragment.NetzkinoListFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import android.view.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Netzkino on a phone, from its Home teaser. */
@RunWith(RobolectricTestRunner.class)
public class NetzkinoJobsTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** The Home tab choice outlives the test in a static; the next test starts on Live again. */
    @After
    public void liveTabAgain() {
        PreferencesManager.getInstance().putInt(Constants.selectedHomePagePosKey, 0);
    }

    @Test
    public void filmRowShowsTheFilmAndPlayOpensThePlayerWhereAllowed() {
        MainActivity activity = DeezerJobsTest.openTeaser("netzkino");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof NetzkinoListFragment);
        final ListView rows = (ListView) activity.findViewById(R.id.avo_canvas);
        StandIn.idleUntil(() -> rows.getAdapter().getCount() == 3);

        // row 0 is the title row
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        StandIn.run(500);
        View film = activity.getSupportFragmentManager().findFragmentByTag(Tags.NETZKINO_FILM).getView();
        assertEquals("Nachtzug", ((TextView) film.findViewById(R.id.title)).getText().toString());
        assertEquals("Eine Reise durch die Nacht.", ((TextView) film.findViewById(R.id.lead)).getText().toString().trim());
        String details = ((TextView) film.findViewById(R.id.details)).getText().toString();
        assertTrue(details, details.contains("FSK: 12") && details.contains("Jahr: 2012"));
        assertEquals(3.1f, ((RatingBar) film.findViewById(R.id.imdb)).getRating(), 0.01f);

        film.findViewById(R.id.thumbnail).performClick();
        StandIn.run(300);
        AlertDialog quality = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Shadows.shadowOf(quality).clickOnItem(1);
        StandIn.idleUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AvoPlayActivity.class.getName(), play.getComponent().getClassName());
    }
}
