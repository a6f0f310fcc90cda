/*
 * Drives MainActivity under Robolectric into the states that raise system dialogs or app events:
 * airplane mode switched on in global settings, no active network, and HTTP 412 answers that carry
 * a marker header. Two helpers produce the 412 in different ways. fail412 hands a ready-made
 * Retrofit error straight to an AbstractObserver, while subscriber412 makes ApiService's
 * subscriber call against a local HttpServer. The tests then look up dialogs by tag in the support
 * fragment manager, or collect the AppEvents posted on BaseApplication.eventBus through an Otto
 * subscriber. StandIn.run is used between steps to let time pass on the main looper.
 */
package de.ixvoza.mobiletv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.AppEvent;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.util.DialogUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.sun.net.httpserver.HttpServer;

import de.ixvoza.mobiletv.di.service.ApiService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** BaseActivity's airplane-mode, no-network and version-deprecated dialogs; the IP-blocked event. */
@RunWith(RobolectricTestRunner.class)
public class SystemDialogsTest {

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /**
     * Returns null when no fragment with that tag is attached, so assertNull on it means the
     * dialog is not shown.
     */
    private static Fragment dialog(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Builds a 412 response for a fixed URL with one header set to "true" and no body, wraps it as
     * a Retrofit HTTP error and passes it to onError of an empty anonymous AbstractObserver, so
     * the observer's header handling runs without any network.
     */
    private static void fail412(String header) {
        Response response = new Response("http://127.0.0.1/channels", 412, "Precondition Failed",
                Collections.singletonList(new Header(header, "true")), null);
        new AbstractObserver<Object>() {}.onError(RetrofitError.httpError(response.getUrl(), response, null, null));
    }

    /** The subscriber call (google-http-client) against a server that answers 412 with the header. */
    private static void subscriber412(final String header) throws IOException {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // server URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add(header, "true");
            // A length of -1 tells HttpServer to send no body, so the answer is only the 412
            // status and the header.
            exchange.sendResponseHeaders(412, -1);
            exchange.close();
        });
        server.start();
        // setProperty returns the previous value, kept in standIn so that it can be put back after
        // the call.
        String standIn = System.setProperty("mobiletv.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The call's result is unused; the test checks only what the 412 answer makes the app do.
        BaseApplication.objectGraph.get(ApiService.class).getSubscriber();
        System.setProperty("mobiletv.server", standIn);
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void airplaneModeShowsItsDialog() {
        // Set before the activity starts, so the activity sees airplane mode on as soon as it
        // comes up.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        MainActivity activity = DrawerNavigationTest.start();
        Fragment shown = dialog(activity, Tags.connectivityDialogTag);
        assertTrue(shown instanceof DialogUtils.ErrorDialogFragment);
        // The dialog keeps its title in its arguments under "title".
        assertEquals(activity.getString(R.string.airplane_mode_error_title), shown.getArguments().getString("title"));
    }

    @Test
    public void noNetworkForFiveSecondsShowsTryAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection at all.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After 3000 ms of looper time no dialog may be shown yet; the following StandIn.run(2500)
        // takes the total to 5500 ms, past the five seconds named in the test.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        assertNull(dialog(activity, Tags.connectivityDialogTag));
        StandIn.run(2500);
        Fragment shown = dialog(activity, Tags.connectivityDialogTag);
        // Unlike the airplane-mode case, the no-network case offers the try-again dialog.
        assertTrue(shown instanceof DialogUtils.TryAgainDialogFragment);
        assertEquals(activity.getString(R.string.internetErrorTitle), shown.getArguments().getString("title"));
    }

    @Test
    public void deprecatedVersionEndsTheAppAndBlockedIpPostsItsEvent() throws IOException {
        MainActivity activity = DrawerNavigationTest.start();
        // Final so that the anonymous listener can add to it; events are kept in the order they
        // were posted.
        final List<AppEvent> posted = new ArrayList<AppEvent>();
        // Otto finds the @Subscribe method on this object's class, so every AppEvent posted while
        // it is registered ends up in posted.
        Object listener = new Object() {
            @Subscribe
            public void on(AppEvent event) {
                posted.add(event);
            }
        };
        BaseApplication.eventBus.register(listener);
        // The IP-blocked header goes through both paths, and each one is expected to post exactly
        // one IPRestriction and no deprecated-version dialog.
        fail412(AbstractObserver.IP_BLOCKED_HEADER);
        subscriber412(AbstractObserver.IP_BLOCKED_HEADER);
        assertEquals(Arrays.asList(AppEvent.IPRestriction, AppEvent.IPRestriction), posted);
        assertNull(dialog(activity, Tags.deprecatedDialogTag));

        // The deprecated header, sent by the same server path, is expected to show the dialog
        // instead; StandIn.run(300) gives it time to appear.
        subscriber412(AbstractObserver.APP_DEPRECATED_HEADER);
        StandIn.run(300);
        DialogFragment shown = (DialogFragment) dialog(activity, Tags.deprecatedDialogTag);
        assertTrue(shown instanceof BaseActivity.VersionDeprecatedDialog);
        ((AlertDialog) shown.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work queued by the button click before the finishing state is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Unregistered at the end so that events from later tests are not added to this list.
        BaseApplication.eventBus.unregister(listener);
    }
}
