package de.ixvoza.mobiletv.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.expandablelayout.library.ExpandableLayout;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.skybungesliga.fragment.MatchDayFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.phone.PhoneDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.SkyBundesligaHubTest;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.view.TimeLabelSeekBar;

import net.norvezo.avo.avoandroid.R;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static de.ixvoza.mobiletv.fragment.PlayerFragmentTest.MSISDN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The player's controls on a phone: the channel strip, minimise into the floating player, the recap controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsJobsTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(PlayerFragment.class, "controlsFragment", null);
    }

    /** A paid Sky subscriber on Vodafone mobile data starts the app and opens the Bundesliga hub. */
    static MainActivity paidSubscriberOpensTheHub() {
        PlayerFragmentTest.onVodafoneMobile(true);
        StandIn.markPaid(MSISDN, 12);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(4000);
        activity.findViewById(R.id.main_menu_sky_bundesliga_general).performClick();
        StandIn.run(3000);
        return activity;
    }

    /**
     * A paid Sky subscriber opens match 1001 (day 1) from the hub; its details start the recap,
     * whose manifest names 1:30 min.
     */
    static PlayerFragment playRecap(MainActivity[] started) throws Exception {
        PlayerFragmentTest.sampleWithLocalStreams();
        String days = new String(Files.readAllBytes(Paths.get("stubs/data/football/22/2016/matchdays.json")), "UTF-8");
        StandIn.put("football/22/2016/matchdays.json", days.replace("{today+15:30", "{today+39:30").replace("{today+20:30", "{today+44:30"));
        StandIn.put("stream/recap/1001.mpd", "<MPD type=\"static\" mediaPresentationDuration=\"PT1M30S\"/>");
        MainActivity activity = started[0] = paidSubscriberOpensTheHub();
        View page = null;
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag).getChildFragmentManager().getFragments()) {
            if (f instanceof MatchDayFragment && f.getArguments().getInt("bl-league") == 1) {
                page = f.getView();
            }
        }
        ((ExpandableLayout) page.findViewById(R.id.expand_header)).getHeaderLayout().performClick();
        SkyBundesligaHubTest.item((RecyclerView) page.findViewById(R.id.matchday_grid), 0).performClick();
        StandIn.run(2000);
        SkyBundesligaHubTest.item((RecyclerView) page.findViewById(R.id.match_cards), 0).findViewById(2131624589).performClick();
        // the details start it after 300 ms
        for (int wait = 0; wait < 60 && activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag) == null; wait++) {
            StandIn.run(500);
        }
        final PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag);
        StandIn.idleUntil(() -> player.getView().findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return player;
    }

    /** The app's clock moves on by the time (the player's position runs with it). */
    static void later(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void recapSeeksPausesResumesAndShowsTheTime() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        PlayerFragment player = playRecap(activity);
        Fragment controls = player.getChildFragmentManager().findFragmentByTag(Tags.playerControlsTag);
        assertTrue(controls instanceof PlayerControlsFragmentRecap);
        final TimeLabelSeekBar seekBar = (TimeLabelSeekBar) controls.getView().findViewById(R.id.seekBar);
        // the seek bar spans the recap: 1:30 min
        assertEquals(90000, seekBar.getMax());
        // the position runs with the clock, the label shows it as mm:ss; the OSD hides after 5 s
        int start = seekBar.getProgress();
        later(5500);
        int now = seekBar.getProgress();
        assertTrue(now - start >= 5000);
        assertEquals(String.format("%02d:%02d", now / 60000, now / 1000 % 60), ReflectionHelpers.getField(seekBar, "labelText"));
        assertEquals(View.INVISIBLE, seekBar.getVisibility());

        // a tap shows it; the user drags the thumb to two thirds: the player seeks to 1:00
        View root = controls.getView().findViewById(R.id.osd_root);
        touch(root, MotionEvent.ACTION_DOWN, root.getWidth() / 4, root.getHeight() / 2);
        touch(root, MotionEvent.ACTION_UP, root.getWidth() / 4, root.getHeight() / 2);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        float x = seekBar.getLeft() + seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 2 / 3f;
        touch(root, MotionEvent.ACTION_DOWN, x, seekBar.getTop() + seekBar.getHeight() / 2);
        touch(root, MotionEvent.ACTION_UP, x, seekBar.getTop() + seekBar.getHeight() / 2);
        later(1000);
        assertTrue(seekBar.getProgress() + "", seekBar.getProgress() >= 60000 && seekBar.getProgress() <= 61000);
        assertTrue(((String) ReflectionHelpers.getField(seekBar, "labelText")).matches("01:0[01]"));

        // pause holds the position, resume runs on
        View playPause = controls.getView().findViewById(R.id.playPauseButton);
        playPause.performClick();
        assertTrue(playPause.isSelected());
        int paused = seekBar.getProgress();
        later(3000);
        assertEquals(paused, seekBar.getProgress());
        playPause.performClick();
        assertTrue(!playPause.isSelected());
        later(3000);
        assertTrue(seekBar.getProgress() - paused >= 2000);
    }

    /** Frames drawn while the app runs (the floating player moves only while drawn). */
    static void frames(MainActivity activity, int count) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < count; frame++) {
            later(20);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * A finger from (x0,y0) to (x1,y1) in ten moves (none if they are the same point: a tap); it
     * rests before lifting if slow (a tap is under 500 ms).
     */
    static void drag(MainActivity activity, View view, float x0, float y0, float x1, float y1, boolean slow) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int step = 1; step <= 10 && (x0 != x1 || y0 != y1); step++) {
            later(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10, 0));
        }
        Thread.sleep(slow ? 600 : 0);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        frames(activity, 40);
    }

    @Test
    public void minimiseFloatsThePlayerWhichDragsTapsAndSwipesAway() throws Exception {
        MainActivity[] started = new MainActivity[1];
        PlayerFragment player = playRecap(started);
        MainActivity activity = started[0];
        later(5500);
        View controls = player.getChildFragmentManager().findFragmentByTag(Tags.playerControlsTag).getView();
        PhoneDetailFragment detail = (PhoneDetailFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.floatingPlayerTag);
        ViewGroup floating = (ViewGroup) detail.getView().findViewById(R.id.phone_detail_content);
        View frame = floating.findViewById(R.id.detail_player_container);
        View osd = controls.findViewById(R.id.player_osd);

        // a tap on the player shows the OSD
        drag(activity, floating, 100, 60, 100, 60, false);
        assertEquals(View.VISIBLE, osd.getVisibility());
        // minimise: the player shrinks into the bottom right corner
        controls.findViewById(R.id.minimize_btn).performClick();
        frames(activity, 30);
        assertTrue(inCorner(floating, frame));
        // a tap on the small player brings it back
        drag(activity, floating, frame.getLeft() + 20, frame.getTop() + 20, frame.getLeft() + 20, frame.getTop() + 20, false);
        assertEquals(0, frame.getTop());
        assertEquals(floating.getWidth(), frame.getWidth());
        // dragged down, it goes to the corner
        drag(activity, floating, 100, 60, 100, 300, false);
        assertTrue(inCorner(floating, frame));
        // swiped to the left, it goes away with the details
        drag(activity, floating, frame.getLeft() + 20, frame.getTop() + 20, 0, frame.getTop() + 20, true);
        later(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.floatingPlayerTag));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.playerTag));
    }

    static boolean inCorner(View floating, View frame) {
        return frame.getWidth() == floating.getWidth() / 2 && frame.getLeft() > floating.getWidth() / 3 && frame.getTop() > floating.getHeight() / 2;
    }

    /** The stand-in's "{today+0H:MM" for the given minutes from now (the 0 keeps later replaces of sample times off it). */
    static String today(int minutesFromNow) {
        DateTime now = DateTime.now();
        DateTime t = now.plusMinutes(minutesFromNow);
        int m = (int) ((t.getMillis() - now.withTimeAtStartOfDay().getMillis()) / 60000);
        return "{today" + (m < 0 ? "-0" : "+0") + Math.abs(m) / 60 + ":" + String.format("%02d", Math.abs(m) % 60);
    }

    /**
     * Match 1003 kicked off 30 minutes ago (1004 plays tomorrow); a paid Sky subscriber opens the Bundesliga hub, then Sky
     * sub-channel 39 plays full screen and a tap shows its strip.
     */
    static ViewGroup stripOfChannel39(MainActivity[] started) throws Exception {
        PlayerFragmentTest.sampleWithLocalStreams();
        for (String file : new String[] {"matchdays.json", "stream_availability.json"}) {
            String json = new String(Files.readAllBytes(Paths.get("stubs/data/football/22/2016/" + file)), "UTF-8");
            StandIn.put("football/22/2016/" + file, json.replace("{today+20:", "{today+44:").replace("{today+22:", "{today+46:")
                    .replace("{today+15:30", today(-30)).replace("{today+15:00", today(-60)).replace("{today+17:30", today(90)));
        }
        MainActivity activity = started[0] = paidSubscriberOpensTheHub();
        BaseApplication.eventBus.post(new PlayChannelCommand(PlayerFragmentTest.channel(39, "live/sport1"), null, new Rect(0, 0, 320, 180)));
        PlayerFragment player = PlayerFragmentTest.waitFor(activity, PlayerFragment.class, Tags.playerTag);
        PlayerFragmentTest.awaitPlaying(player);
        View controls = player.getChildFragmentManager().findFragmentByTag(Tags.playerControlsTag).getView();
        controls.findViewById(R.id.fullscreen_btn).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        StandIn.run(300);
        later(5500);
        View root = controls.findViewById(R.id.osd_root);
        touch(root, MotionEvent.ACTION_DOWN, 10, 100);
        touch(root, MotionEvent.ACTION_UP, 10, 100);
        assertTrue(controls.findViewById(R.id.channel_scroll).isShown());
        return (ViewGroup) controls.findViewById(R.id.channel_strip);
    }

    /** The strip offers the conference channel (37) first: a tap switches to it. */
    @Test
    public void stripSwitchesTheChannel() throws Exception {
        MainActivity[] started = new MainActivity[1];
        ViewGroup strip = stripOfChannel39(started);
        PlayerFragment player = (PlayerFragment) started[0].getSupportFragmentManager().findFragmentByTag(Tags.playerTag);
        assertEquals(37, (int) ((Channel) strip.getChildAt(0).getTag()).id);
        strip.getChildAt(0).performClick();
        StandIn.run(500);
        PlayerFragment switched = PlayerFragmentTest.waitFor(started[0], PlayerFragment.class, Tags.playerTag);
        assertTrue(switched != player && !player.isAdded());
        assertEquals(37, (int) ((Channel) ReflectionHelpers.getField(switched, "channel")).id);
        PlayerFragmentTest.awaitPlaying(switched);
    }

    /** The strip offers the running match after the channel: a tap switches to the match's stream. */
    @Test
    public void stripSwitchesTheMatch() throws Exception {
        MainActivity[] started = new MainActivity[1];
        ViewGroup strip = stripOfChannel39(started);
        assertEquals(2, strip.getChildCount());
        assertEquals(1003, (int) ((MatchData) strip.getChildAt(1).getTag()).matchInfo.matchId);
        strip.getChildAt(1).performClick();
        StandIn.run(500);
        PlayerFragment switched = PlayerFragmentTest.waitFor(started[0], PlayerFragment.class, Tags.playerTag);
        assertEquals(1003, (int) ((MatchData) ReflectionHelpers.getField(switched, "matchData")).matchInfo.matchId);
        PlayerFragmentTest.awaitPlaying(switched);
        assertTrue(((String) ReflectionHelpers.getField(switched.getView().findViewById(R.id.video_player_view), "url")).endsWith("/match/1003/high.mpd"));
    }
}
