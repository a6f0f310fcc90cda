/*
 * Robolectric tests that drive MainActivity through playing a channel. Each test posts a
 * PlayChannelCommand on the app's event bus, then waits on the fragment manager for the dialog or
 * player fragment that the flow ends in. Static helpers set the SIM and network shadows, identify
 * the device through the TAN exchange, rewrite the sample data so stream links point at the
 * StandIn server, and register other devices of the subscriber over HTTP. SignInJobsTest reuses
 * several of these helpers. Every check comes after a StandIn.run or StandIn.idleUntil wait, and
 * PlayerFragment's static controls field is cleared before each test.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.zalmeto.modules.uuid.UUIDService;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.dialog.ErrorRejectDialogFragment;
import de.ixvoza.mobiletv.dialog.PurchaseDialog;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.media.DeezerJobsTest;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.widget.VideoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a channel runs through sign-in, the subscription check, the device limit and the stream order. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    /**
     * The subscriber number the network reports for this device. It is also sent in otherDevice's
     * X-Subscriber-Id header, so the "other" device belongs to the same subscriber.
     */
    static final String MSISDN = "491701234567";

    @BeforeClass
    public static void standIn() {
        // Runs once per class, before any test builds an activity or uses StandIn's helpers.
        StandIn.start();
    }

    /** The controls outlive a player in a static (as in one app process); each test is a new process. */
    @Before
    public void newProcess() {
        // Cleared so that a test never finds, in this field, controls created for the previous
        // test's player and activity.
        ReflectionHelpers.setStaticField(PlayerFragment.class, "controlsFragment", null);
    }

    /** A Vodafone SIM on mobile data (LTE), and the network knows this device as MSISDN. */
    public static void onVodafoneMobile(boolean networkKnowsDevice) {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // SignInJobsTest overwrites this operator afterwards to reach the wrong-operator path.
        shadowOf(telephony).setSimOperator("26202");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so that getTypeName on the active network answers "MOBILE".
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // A fixed ANDROID_ID keeps the device identity the same in every test.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // With false the device is on mobile data, but the identity service has had no TAN
        // exchange for it; that is the TAN sign-in case.
        if (networkKnowsDevice) {
            networkKnows(MSISDN);
        }
    }

    /** The identity stand-in knows a device as the msisdn once it has been through the TAN flow. */
    static void networkKnows(String msisdn) {
        Context context = RuntimeEnvironment.getApplication();
        // The TAN must be requested and answered with 200 first; only then can fetchMsisdnForTan
        // succeed with the TAN that StandIn issued for this number.
        assertEquals(200, UUIDService.requestTan(context, "test", "app", "u", "p", msisdn));
        assertNotNull(UUIDService.fetchMsisdnForTan(context, "test", "app", "u", "p", StandIn.tanFor(msisdn)));
    }

    /** Signs in as a play does: on Vodafone mobile data the network identifies this device as MSISDN. */
    public static void signIn(FragmentActivity activity) {
        onVodafoneMobile(true);
        UserController.ensureAuthenticated(activity);
        // signIn returns only once isLoggedIn reports true, so callers can play right away.
        StandIn.idleUntil(UserController::isLoggedIn);
    }

    /** The sample data, with its stream links on the stand-in (HTTPS does not connect under the host). */
    static void sampleWithLocalStreams() throws IOException {
        // Resolved against the working directory the tests run in.
        final Path sample = Paths.get("stubs/data");
        final Path copy = Files.createTempDirectory("standin-sample");
        // Files.walk visits a directory before its contents, so each target directory exists
        // before its files are written. The sample root itself relativizes to "" and resolves to
        // the copy, which already exists.
        Files.walk(sample).forEach(from -> {
            try {
                Path to = copy.resolve(sample.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.write(to, new String(Files.readAllBytes(from), "UTF-8").replace("https://stream.example", StandIn.url() + "/stream").getBytes("UTF-8"));
                }
            } catch (IOException e) {
                // The lambda cannot throw a checked IOException, so the exception leaves
                // sampleWithLocalStreams unchecked.
                throw new UncheckedIOException(e);
            }
        });
        StandIn.use(copy.toFile());
    }

    /**
     * Only id and contentUri vary, and the name is derived from the id: channel(37, ...) is named
     * "Kanal 37".
     */
    public static Channel channel(int id, String contentUri) {
        Channel channel = new Channel();
        channel.id = id;
        channel.name = "Kanal " + id;
        channel.contentUri = contentUri;
        channel.servicePoser = "poser-tv";
        channel.servicePoserId = "77";
        channel.contentOwner = "owner-tv";
        return channel;
    }

    /**
     * Waits for a fragment of the given type, not just any fragment under the tag, because several
     * dialogs share errorDialogTag. It then looks the fragment up again and casts it.
     */
    static <T> T waitFor(final FragmentActivity activity, final Class<T> type, final String tag) {
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(activity.getSupportFragmentManager().findFragmentByTag(tag));
            }
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void unpaidPlayShowsPurchaseDialogAndRefusal() {
        onVodafoneMobile(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(500);
        BaseApplication.eventBus.post(new PlayChannelCommand(channel(1, "live/kanal1"), null, new Rect(0, 0, 320, 180)));
        // No markPaid here, so the subscription check answers with the purchase dialog.
        PurchaseDialog purchase = waitFor(activity, PurchaseDialog.class, Tags.errorDialogTag);
        assertTrue(purchase.getDialog().isShowing());

        ((CheckBox) purchase.getDialog().findViewById(R.id.purchase_dialog_checkbox1)).setChecked(true);
        purchase.getDialog().findViewById(R.id.btn_purchase).performClick();
        // StandIn refuses the purchase, so the reject dialog replaces the purchase dialog under
        // the same tag.
        ErrorRejectDialogFragment refused = waitFor(activity, ErrorRejectDialogFragment.class, Tags.errorDialogTag);
        assertNotNull(refused);
        StandIn.run(300);
        // A refused purchase leaves no player fragment behind.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag));
    }

    /** Another device of the same subscriber registers (forced or not); answers the HTTP status. */
    static int otherDevice(String path) throws Exception {
        // The path selects the call: "register/" gives
        // .../streamingclientmanager/register/other-device and "register/force/" gives
        // .../register/force/other-device.
        HttpURLConnection connection = (HttpURLConnection) new URL(StandIn.url() + "/api/streamingclientmanager/" + path + "other-device").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Subscriber-Id", MSISDN);
        // getResponseCode sends the POST. The tests expect 409 while this device holds the
        // registration and 200 when the other device registers or forces its way in.
        return connection.getResponseCode();
    }

    static PlayerFragment playSky(MainActivity activity) {
        BaseApplication.eventBus.post(new PlayChannelCommand(channel(37, "live/sport"), null, new Rect(0, 0, 320, 180)));
        // Returns as soon as the player fragment is added; awaitPlaying waits separately for
        // playback.
        return waitFor(activity, PlayerFragment.class, Tags.playerTag);
    }

    static void awaitPlaying(final PlayerFragment player) {
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A GONE progress view marks the end of loading; the checks below only hold after
                // it.
                return player.getView().findViewById(R.id.progress_view).getVisibility() == View.GONE;
            }
        });
        VideoView video = (VideoView) player.getView().findViewById(R.id.video_player_view);
        assertEquals(View.GONE, player.getView().findViewById(R.id.preview_image).getVisibility());
        // Reads VideoView's private url by reflection. Its prefix proves that the stream came from
        // the links rewritten by sampleWithLocalStreams.
        assertTrue(((String) ReflectionHelpers.getField(video, "url")).startsWith(StandIn.url() + "/stream/"));
        DemoPlayer exo = ReflectionHelpers.getField(video, "player");
        assertTrue(exo.getPlayerControl().isPlaying());
    }

    /** The sample data with local streams, a paid subscriber on Vodafone mobile data, the app started. */
    private static MainActivity startPaid() throws IOException {
        sampleWithLocalStreams();
        onVodafoneMobile(true);
        // Marked paid before the activity starts, so the subscription check lets playing go on.
        StandIn.markPaid(MSISDN, 12);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(500);
        return activity;
    }

    @Test
    public void paidPlayRegistersPlaysAndStopsWhenInactive() throws Exception {
        MainActivity activity = startPaid();

        PlayerFragment player = playSky(activity);
        awaitPlaying(player);
        // the device is registered: another one is refused
        assertEquals(409, otherDevice("register/"));

        // the keep-alive poll (every 60 s) finds the stream taken over by another device
        assertEquals(200, otherDevice("register/force/"));
        // Moves the scheduled jobs past one poll interval, so the poll sees the forced
        // registration.
        DeezerJobsTest.idleFor(60);
        StandIn.run(1500);
        // The takeover is shown as ForceCancelDialog under the error tag, and the player is
        // removed.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.errorDialogTag) instanceof PlayerFragment.ForceCancelDialog);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag));
    }

    @Test
    public void secondDeviceGetsForcePlayDialogAndForcingPlays() throws Exception {
        sampleWithLocalStreams();
        onVodafoneMobile(true);
        StandIn.markPaid(MSISDN, 12);
        // The other device registers first, so this device's play runs into the device limit.
        assertEquals(200, otherDevice("register/"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(500);

        PlayerFragment player = playSky(activity);
        PlayerFragment.ForcePlayDialog force = waitFor(activity, PlayerFragment.ForcePlayDialog.class, Tags.errorDialogTag);
        ((AlertDialog) force.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitPlaying(player);
        assertEquals(409, otherDevice("register/"));
    }

    @Test
    public void formerUsersSubscriptionDoesNotOutliveThem() throws Exception {
        MainActivity activity = startPaid();
        awaitPlaying(playSky(activity));
        // Leaves the player before the session changes.
        activity.onBackPressed();
        StandIn.run(500);

        // logout, then the network identifies another subscriber on this device, who has not paid
        UserController.clearSession();
        // The new subscriber is never marked paid.
        networkKnows("491709876543");
        playSky(activity);
        // The purchase dialog shows that the former user's paid status did not carry over to the
        // new subscriber.
        PurchaseDialog purchase = waitFor(activity, PurchaseDialog.class, Tags.errorDialogTag);
        assertTrue(purchase.getDialog().isShowing());
    }

    @Test
    public void controlsShowOsdMuteFullScreenAndStop() throws Exception {
        MainActivity activity = startPaid();
        PlayerFragment player = playSky(activity);
        awaitPlaying(player);
        // Waits past the 5 s hide delay, so the OSD shown when playing starts has gone before the
        // tap.
        StandIn.run(6000);
        View controls = player.getChildFragmentManager().findFragmentByTag(Tags.playerControlsTag).getView();
        View osd = controls.findViewById(R.id.player_osd);
        assertEquals(View.INVISIBLE, osd.getVisibility());

        // a tap shows the OSD, which hides after 5 s
        View root = controls.findViewById(R.id.osd_root);
        // A down and an up at the same point, 50 ms apart, make a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, osd.getVisibility());
        StandIn.run(5500);
        assertEquals(View.INVISIBLE, osd.getVisibility());

        boolean muted = controls.findViewById(R.id.mute_btn).isSelected();
        controls.findViewById(R.id.mute_btn).performClick();
        // Compared with the starting state, so the check holds whether or not the player began
        // muted.
        assertEquals(!muted, controls.findViewById(R.id.mute_btn).isSelected());
        // full screen on a phone asks for landscape; the rotation completes it
        controls.findViewById(R.id.fullscreen_btn).performClick();
        // Under Robolectric the rotation does not happen by itself, so the qualifier is changed
        // and onConfigurationChanged is delivered by hand.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        StandIn.run(300);
        // The full-screen flag is stored only once the rotation has completed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(Constants.playerFullscreenKey, false));

        controls.findViewById(R.id.stop_btn).performClick();
        StandIn.run(300);
        // The stop button removes the player fragment from the activity.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag));
    }
}
