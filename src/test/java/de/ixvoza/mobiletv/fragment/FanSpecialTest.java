/*
 * Starts the main activity under Robolectric, with StandIn started once for the class, then clicks
 * the right-hand tab and checks the fragment in the content slot. The list text must arrive with
 * its markup rendered away. The details button must fire a view intent at a fixed address, which
 * the test reads back as the shadow activity's next started intent.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fan special. */
@RunWith(RobolectricTestRunner.class)
public class FanSpecialTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void fanTabShowsTheListAndItsButtonOpensTheBrowser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pauses between steps give the activity's queued work time to run before the next action
        // or assertion.
        StandIn.run(1000);
        activity.findViewById(R.id.tabRight).performClick();
        StandIn.run(500);

        Fragment fanSpecial = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(fanSpecial instanceof FanSpecialFragment);
        TextView list = (TextView) fanSpecial.getView().findViewById(R.id.fragment_fan_special_list);
        String text = list.getText().toString();
        // The text must hold both phrases and no literal list tag, which shows the list was
        // rendered from markup rather than shown raw. The text itself is the failure message.
        assertTrue(text, text.contains("Alle Spiele live") && text.contains("Konferenz") && !text.contains("<li>"));

        fanSpecial.getView().findViewById(R.id.fragment_fan_special_details_button).performClick();
        Intent browse = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://m.tv.example/motv/mobiletvplus/fanspecialandroidtb", browse.getDataString());
    }
}
