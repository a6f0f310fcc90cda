/*
 * Drives MainActivity's back handling through one activity, starting on Settings with the drawer
 * open. The first back only shuts the drawer. The second swaps the content back to Home and
 * selects the Home item. The third shows the exit toast, and only the fourth finishes the
 * activity. It reuses start, check and settle from DrawerNavigationTest, so setup and navigation
 * match that test.
 */
package de.ixvoza.mobiletv.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.fragment.SettingsFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.phone.HomePhoneFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Back closes what is open, returns to Home, and a second back on Home within 2 s exits. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenExits() {
        MainActivity activity = DrawerNavigationTest.start();
        DrawerNavigationTest.check(activity, R.id.main_menu_settings, SettingsFragment.class);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        // Waiting until the drawer reports open makes the first back meet a settled drawer, not
        // one still sliding.
        DrawerNavigationTest.settle(activity, true);

        activity.onBackPressed();
        DrawerNavigationTest.settle(activity, false);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof SettingsFragment);

        activity.onBackPressed();
        StandIn.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof HomePhoneFragment);
        assertTrue(activity.findViewById(R.id.main_menu_home_id).isSelected());

        // The third and fourth back come with no run between them, so both fall inside the 2 s
        // window; the toast alone must leave the activity running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
