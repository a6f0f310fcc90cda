/*
 * Checks two routes onto the Otto bus held in BaseApplication.eventBus: ConnectivityReceiver fed
 * with hand-built connectivity broadcasts, and MainActivity's screen broadcasts. One anonymous
 * listener records each AppEvent as itself and each ScreenStatusChangedEvent as its boolean, so
 * both tests compare a single ordered list. Each test registers the listener just before acting
 * and unregisters it at the end, because the bus is static and outlives the test.
 */
package de.ixvoza.mobiletv.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.broadcast.ConnectivityReceiver;
import de.ixvoza.mobiletv.event.AppEvent;
import de.ixvoza.mobiletv.event.ScreenStatusChangedEvent;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Connectivity broadcasts keep the Wi-Fi/mobile flags and post ConnectivityChanged; screen on/off is posted. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    private final List<Object> posted = new ArrayList<Object>();
    private final Object listener = new Object() {
        @Subscribe
        public void on(AppEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void on(ScreenStatusChangedEvent event) {
            posted.add(event.isScreenOn());
        }
    };

    /** Broadcasts a change of the network of that type to ConnectivityReceiver. */
    private static void change(int type, boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        // The NetworkInfo gets matching detailed and coarse states and is also stored in the
        // shadow ConnectivityManager under its type, so the receiver sees the same state from the
        // intent extra or from the manager.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
        new ConnectivityReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void connectivityFlagsFollowTheBroadcasts() {
        BaseApplication.eventBus.register(listener);
        // Worked sequence: Wi-Fi off and mobile on make mobile-only true; Wi-Fi on then makes it
        // false while mobile stays connected. Each of the three broadcasts posts one
        // ConnectivityChanged, hence three equal entries.
        change(ConnectivityManager.TYPE_WIFI, false);
        change(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(ConnectivityReceiver.isMobileDataOnly());
        change(ConnectivityManager.TYPE_WIFI, true);
        assertFalse(ConnectivityReceiver.isMobileDataOnly());
        assertEquals(Arrays.<Object>asList(AppEvent.ConnectivityChanged, AppEvent.ConnectivityChanged, AppEvent.ConnectivityChanged), posted);
        BaseApplication.eventBus.unregister(listener);
    }

    @Test
    public void mainActivityPostsScreenOffAndOn() {
        DrawerNavigationTest.start();
        // Registering after start keeps start-up posts out of the list; ACTION_USER_PRESENT, not a
        // screen-on action, is what must arrive as true.
        BaseApplication.eventBus.register(listener);
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        StandIn.run(200);
        assertEquals(Arrays.<Object>asList(false, true), posted);
        BaseApplication.eventBus.unregister(listener);
    }
}
