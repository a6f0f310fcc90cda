/*
 * Exercises the tablet match boxes under a landscape sw600dp configuration against StandIn. The
 * first test uses the upcoming box's start button as a reminder star and reads its state from the
 * drawable level. It lets that reminder's alarm fire through ReminderService, then taps the live
 * box's play button twice and expects a single play request. The second test plays the live match,
 * goes full screen and opens the OSD with a tap. Its box must post a SwitchMatchCommand on the
 * first tap and a CloseOSDCommand on the second. Static player state is reset before each test.
 */
package de.ixvoza.mobiletv.skybungesliga;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.event.CloseOSDCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.SwitchMatchCommand;
import de.ixvoza.mobiletv.fragment.PlayerFragment;
import de.ixvoza.mobiletv.fragment.PlayerFragmentTest;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.service.ReminderService;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.widget.MatchBoxView;

import net.norvezo.avo.avoandroid.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The match boxes of the tablet match-day page, and the one in the player's on-screen
 * display (OSD). A play from the page waits for the player to render, which the host never does, so each
 * method plays once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class MatchBoxViewTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** The play lock and the player controls are statics of the app process; each test is a new process. */
    @Before
    public void newProcess() {
        // Clears the HDMI flag so a value set earlier cannot change how this test's play behaves.
        BaseApplication.setHdmiActive(false);
        // Nulls the static controls fragment so the player builds its controls anew for this
        // test's activity.
        ReflectionHelpers.setStaticField(PlayerFragment.class, "controlsFragment", null);
    }

    private static ImageButton button(View box) {
        // The same start button acts as the reminder star on an upcoming box and as the play
        // button on a live one.
        return (ImageButton) box.findViewById(R.id.startButton);
    }

    /**
     * Level 0 is an unset star and 1 a set one, as the clicks below show.
     */
    private static int level(View box) {
        return ((LevelListDrawable) button(box).getDrawable()).getLevel();
    }

    /** Visits the hub (it gives the player the running matches), then opens the browser: the current day's page. */
    private static Fragment start(MainActivity activity) {
        // The hub must come first; without it the player has no running matches when a play starts
        // from the page.
        SkyBundesligaHubTest.openHub(activity);
        return MatchDayBrowserTest.page(MatchDayBrowserTest.open(activity), 2);
    }

    @Test
    public void theStarSetsAndClearsTheReminderAndPlayAsksForTheLiveMatch() {
        MatchDayBrowserTest.liveDay();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On day 2's page, child 0 is the live match 1003 and child 1 the upcoming match 1004.
        ViewGroup boxes = (ViewGroup) MatchDayBrowserTest.page(MatchDayBrowserTest.open(activity), 2).getView().findViewById(R.id.match_list_layout);

        View upcoming = boxes.getChildAt(1);
        assertEquals(0, level(upcoming));
        button(upcoming).performClick();
        // Each click is followed by StandIn.run so the reminder call completes before the level is
        // read.
        StandIn.run(1000);
        assertEquals(1, level(upcoming));
        // The reminder's objectId is the match id as a string.
        assertEquals("1004", StandIn.await(ReminderController.getReminders()).get(0).objectId);
        button(upcoming).performClick();
        StandIn.run(1000);
        assertEquals(0, level(upcoming));
        assertEquals(0, StandIn.await(ReminderController.getReminders()).size());
        // set again, its alarm fires: the page selects the match and the spent reminder's star clears
        button(upcoming).performClick();
        StandIn.run(1000);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Takes the PendingIntent of the next scheduled alarm and recovers the Intent it wraps,
        // which is what the alarm would deliver.
        Intent fired = Shadows.shadowOf(Shadows.shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // Delivers that intent as the alarm would, by creating the service and calling
        // startCommand.
        Robolectric.buildService(ReminderService.class, fired).create().startCommand(0, 1);
        StandIn.run(1000);
        assertTrue(upcoming.isSelected());
        // The fired reminder is spent, so the star is back at level 0 even though the box is now
        // selected.
        assertEquals(0, level(upcoming));

        // Registered before the clicks so every request posted by them is collected.
        List<PlayRequestEvent> requests = MatchDayBrowserTest.playRequests();
        button(boxes.getChildAt(0)).performClick();
        // The second click must not post a second request; the assert below expects exactly one.
        button(boxes.getChildAt(0)).performClick();
        StandIn.run(1000);
        assertEquals(1, requests.size());
        assertEquals(1003, (int) requests.get(0).matchData.matchInfo.matchId);
        // A play started from the page's button asks without autoPlay.
        assertEquals(false, requests.get(0).autoPlay);
    }

    @Test
    public void theOnScreenDisplayBoxSwitchesToItsMatchThenClosesTheDisplay() throws Exception {
        MatchDayBrowserTest.liveDay();
        // stream links on the stand-in (HTTPS does not connect under the host)
        StandIn.put("football/22/2016/order_streams.json", MatchDayBrowserTest.sample("order_streams.json").replace("https://stream.example", StandIn.url() + "/stream"));
        PlayerFragmentTest.onVodafoneMobile(true);
        // Sets the mobile network path and marks the number as paid, so the live stream is allowed
        // to play.
        StandIn.markPaid("491701234567", 12);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = start(activity);
        // The page's live stream button plays the selected live match.
        page.getView().findViewById(R.id.bt_livestream).performClick();
        StandIn.run(3000);

        // full screen, then a tap on the picture shows the OSD with the running match's box
        Fragment player = page.getChildFragmentManager().findFragmentByTag(Tags.playerTag);
        // The player's first child fragment holds the controls; its fullscreen button is pressed.
        player.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.fullscreen_btn).performClick();
        StandIn.run(1000);
        View controls = player.getChildFragmentManager().getFragments().get(0).getView();
        View picture = controls.findViewById(R.id.osd_root);
        // A down and an up at the same point, 10 ms apart, make a tap on the picture.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        StandIn.run(300);
        ViewGroup strip = (ViewGroup) controls.findViewById(R.id.channel_strip);
        MatchBoxView box = null;
        // The strip can hold other views, so only a MatchBoxView is kept; if there are several,
        // the last one wins.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof MatchBoxView) {
                box = (MatchBoxView) strip.getChildAt(i);
            }
        }
        assertTrue(box.isShown());
        assertEquals(1003, (int) ((MatchData) box.getTag()).matchInfo.matchId);
        // In the OSD the box's start button is hidden, so the whole box is the control.
        assertEquals(View.INVISIBLE, button(box).getVisibility());

        final List<Object> commands = new ArrayList<Object>();
        // One subscriber collects both command types in posting order, so indices 0 and 1 give the
        // order of the taps.
        BaseApplication.eventBus.register(new Object() {
            @Subscribe
            public void on(SwitchMatchCommand command) {
                commands.add(command);
            }

            @Subscribe
            public void on(CloseOSDCommand command) {
                commands.add(command);
            }
        });
        box.performClick();
        StandIn.run(1000);
        assertEquals(1, commands.size());
        // The command carries the very MatchData object tagged on the box.
        assertSame(box.getTag(), ((SwitchMatchCommand) commands.get(0)).matchData);
        assertTrue(box.isSelected());
        // now playing: a tap closes the OSD
        box.performClick();
        StandIn.run(500);
        assertEquals(2, commands.size());
        assertTrue(commands.get(1) instanceof CloseOSDCommand);
        // Closing the OSD leaves player_osd INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, controls.findViewById(R.id.player_osd).getVisibility());
    }
}
