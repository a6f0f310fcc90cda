/*
 * Covers the first moments of MainActivity. After setup, Home sits under Tags.contentTag with the
 * drawer shut, and a click on navigationArea opens the drawer. The refresh scheduled at resume
 * posts ChannelsUpdated on the bus once, then again after three minutes. Each test builds its own
 * activity directly, not through DrawerNavigationTest.start.
 */
package de.ixvoza.mobiletv.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.ChannelsUpdated;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.phone.HomePhoneFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: MainActivity comes up with Home in the content container, and the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void startsOnHomeAndOpensTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);

        Fragment content = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(content instanceof HomePhoneFragment);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        activity.findViewById(R.id.navigationArea).performClick();
        // the drawer slides while it is drawn: the host draws frames
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // At most 30 frames of 30 each; the loop ends as soon as the drawer reports open, and the
        // assertion below fails if it never does.
        for (int frame = 0; frame < 30 && !drawer.isDrawerOpen(Gravity.LEFT); frame++) {
            StandIn.run(30);
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void periodicRefreshPostsChannelsUpdated() {
        final List<ChannelsUpdated> posted = new ArrayList<ChannelsUpdated>();
        Object listener = new Object() {
            @Subscribe
            public void on(ChannelsUpdated event) {
                posted.add(event);
            }
        };
        Robolectric.buildActivity(MainActivity.class).setup();
        // The listener joins after setup, so only posts made after resume are counted.
        BaseApplication.eventBus.register(listener);
        // onResume posts the refresh 2 s later; it then repeats every 3 minutes
        StandIn.run(4000);
        // Exactly one within 4000: the refresh fired near 2 s, and the next is three minutes away.
        assertEquals(1, posted.size());
        // the sample data's channels, with their shows of now
        assertEquals("Kanal Eins", posted.get(0).channels.get(0).name);
        assertFalse(posted.get(0).channels.get(0).shows.isEmpty());
        StandIn.run(1000);
        // idleFor moves the main looper's clock three minutes ahead, which makes the repeat due.
        // The runs around it let its loading finish before two posts are counted.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
        StandIn.run(2000);
        assertEquals(2, posted.size());
        BaseApplication.eventBus.unregister(listener);
    }
}
