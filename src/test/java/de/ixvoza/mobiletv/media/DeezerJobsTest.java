/*
 * Walks through the Deezer screens reached from the Home highlight whose link location is
 * "deezer": the start page's cards, signing in and out, the playlist player and the full player.
 * Each test enters through openTeaser, which keeps the activity controller in a static so the
 * @After step can shut it down. Helpers then click cards, sign in with the action bar button and
 * open players. Playback is checked through the one shared DeezerPlayerManager, and main looper
 * time is pushed ahead with idleFor to reach the 30-second limit free users get. deezerUser serves
 * a copy of the sample data with the Deezer user's status set.
 */
package de.ixvoza.mobiletv.media;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.deezer.sdk.player.event.PlayerState;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.adapter.DeezerPlaylistAdapter;
import de.ixvoza.mobiletv.api.DeezerLoginManager;
import de.ixvoza.mobiletv.api.DeezerPlayerManager;
import de.ixvoza.mobiletv.dialog.DeezerOptionDialog;
import de.ixvoza.mobiletv.fragment.DeezerPlayerFragment;
import de.ixvoza.mobiletv.fragment.DeezerPlaylistPlayerFragment;
import de.ixvoza.mobiletv.fragment.DeezerStartPageFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.WebViewFragment;
import de.ixvoza.mobiletv.model.Teaser;
import de.ixvoza.mobiletv.testing.StandIn;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.CoverFlowContainer;
import de.ixvoza.mobiletv.view.MediaControlView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Deezer jobs, from a Home teaser on. */
@RunWith(RobolectricTestRunner.class)
public class DeezerJobsTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /**
     * The Home tab choice outlives the test in a static; the next test starts on Live again, with
     * no screen of this test left on the bus.
     */
    @After
    public void liveTabAgain() {
        PreferencesManager.getInstance().putInt(Constants.selectedHomePagePosKey, 0);
        // Pause, stop and destroy follow lifecycle order on the controller openTeaser kept; every
        // test here goes through openTeaser, so started is set.
        started.pause().stop().destroy();
    }

    /** The shared player manager (taken once: withListener replaces the screens' listener). */
    static final DeezerPlayerManager manager = DeezerPlayerManager.withListener(null);

    static ActivityController<MainActivity> started;

    /** Starts MainActivity and taps the Home teaser that links to the given location. */
    static MainActivity openTeaser(String location) {
        MainActivity activity = (started = Robolectric.buildActivity(MainActivity.class).setup()).get();
        StandIn.run(1000);
        // the user swipes to the Highlights tab (tablets: R.id.pager)
        ViewPager pager = (ViewPager) activity.findViewById(DimensionUtils.isTablet() ? R.id.pager : 2131624221);
        // Selecting page 0 first makes the switch to page 1 a real page change even when the pager
        // already shows page 1.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        StandIn.run(1000);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.highlightsList);
        // Waits until the highlights list has laid out at least one row before searching it.
        StandIn.idleUntil(() -> list.getChildCount() > 0);
        View teaser = find(list, location);
        // Rows off screen have no views, so when no shown row matches, positions are scrolled into
        // view one by one and searched again; if none ever matches, teaser stays null and the
        // click below throws.
        for (int i = 0; teaser == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            StandIn.run(200);
            teaser = find(list, location);
        }
        teaser.performClick();
        StandIn.run(500);
        return activity;
    }

    static View find(View view, String location) {
        // Rows carry their Teaser.TeaserItem as view tag; the search is depth first and returns
        // the first view, in child order, whose item links to the location.
        if (view.getTag() instanceof Teaser.TeaserItem && location.equals(((Teaser.TeaserItem) view.getTag()).linkLocation)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), location);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the list to the item and clicks it. */
    static void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The run lets the list lay the scrolled-to row out; otherwise
        // findViewHolderForAdapterPosition can return null and the click throws.
        StandIn.run(300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        StandIn.run(500);
    }

    @Test
    public void startPageShowsTheCardsThatOpenTheStorePageAWebViewAndThePlayer() {
        MainActivity activity = openTeaser("deezer");
        StandIn.run(1500);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        assertTrue(page instanceof DeezerStartPageFragment);
        RecyclerView cards = (RecyclerView) page.getView().findViewById(R.id.playlists);
        assertEquals(View.VISIBLE, cards.getVisibility());
        // radio, upsell, two playlists, two informational cards
        assertEquals(6, cards.getAdapter().getItemCount());
        // Position 2 is the first playlist card, the one openPlaylist later clicks.
        assertEquals("Top Deutschland", ((DeezerPlaylistAdapter) cards.getAdapter()).getCard(2).title);

        // upsell without a Deezer session: its page in the browser
        click(cards, 1);
        // The upsell opens its booking page outside the app as an ACTION_VIEW intent.
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("deezer-buchung"));

        // informational card: a web view over the start page; back returns to it
        click(cards, 4);
        // Informational cards open a WebViewFragment under deezerYoutubeSessionTag on top of the
        // start page; back removes it again.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.deezerYoutubeSessionTag) instanceof WebViewFragment);
        activity.onBackPressed();
        StandIn.run(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.deezerYoutubeSessionTag));
        // the second one's address is a single line
        click(cards, 5);
        // The address handed to the web view is read from its arguments, so a line break carried
        // over from the card's data would show here.
        String url = activity.getSupportFragmentManager().findFragmentByTag(Tags.deezerYoutubeSessionTag).getArguments().getString("openwebview.url");
        assertFalse(url, url.contains("\n"));
        activity.onBackPressed();
        StandIn.run(500);

        // radio card: the playlist player
        click(cards, 0);
        Fragment player = activity.getSupportFragmentManager().findFragmentByTag(Tags.deezerPlaylistPlayerTag);
        assertTrue(player instanceof DeezerPlaylistPlayerFragment);

        // it plays; back from the background, the free user's track still stops at 30 s
        player.getView().findViewById(R.id.playlist_play).performClick();
        StandIn.idleUntil(() -> manager.getPlayerState() == PlayerState.PLAYING);
        // A pause and resume of the activity act as leaving for the background and coming back;
        // the 30-second stop must still hold afterwards.
        started.pause().resume();
        player.getView().findViewById(R.id.player_play_pause).performClick();
        // 31 seconds of main looper time carry the track past the 30-second end.
        idleFor(31);
        assertEquals(PlayerState.STOPPED, manager.getPlayerState());
        assertFalse(((MediaControlView) player.getView().findViewById(R.id.media_controller)).isPlaying());
    }

    @Test
    public void loginStoresTheSessionThatSurvivesARestartAndLogoutEndsIt() throws IOException {
        // Status 1 is served for the user, so after login getCurrentUser().status must be 1.
        deezerUser(1);
        MainActivity activity = openTeaser("deezer");
        TextView button = (TextView) activity.findViewById(R.id.actionButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(DeezerLoginManager.isSessionValid());

        button.performClick();
        StandIn.idleUntil(() -> DeezerLoginManager.getCurrentUser() != null);
        StandIn.run(300);
        assertTrue(DeezerLoginManager.isSessionValid());
        assertEquals(1, DeezerLoginManager.getCurrentUser().status);
        assertEquals(activity.getString(R.string.action_deezer_connected), button.getText().toString());

        // a restart: the application initialises the manager again from the stored session
        DeezerLoginManager.initialize();
        assertTrue(DeezerLoginManager.isSessionValid());
        StandIn.run(1000);
        // Checked after a run, so work started by initialize can finish first.
        assertTrue(DeezerLoginManager.hasActiveSubscription());
        openPlaylist(activity);
        assertEquals(activity.getString(R.string.action_deezer_connected), button.getText().toString());

        // A second tap on the connected button signs out.
        button.performClick();
        StandIn.run(300);
        assertFalse(DeezerLoginManager.isSessionValid());
        assertNull(DeezerLoginManager.getCurrentUser());
        assertEquals(activity.getString(R.string.action_deezer_not_connected), button.getText().toString());
        // A new initialize after logout finds no session, so logout also cleared what login had
        // stored.
        DeezerLoginManager.initialize();
        assertFalse(DeezerLoginManager.isSessionValid());
    }

    /** Opens the start page and the playlist card "Top Deutschland". */
    static DeezerPlaylistPlayerFragment openPlaylist(MainActivity activity) {
        // The cards need this run before they can be clicked; position 2 is "Top Deutschland".
        StandIn.run(1500);
        click((RecyclerView) activity.findViewById(R.id.playlists), 2);
        return (DeezerPlaylistPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.deezerPlaylistPlayerTag);
    }

    @Test
    public void playlistPlayerPlaysFromTheHeaderAndATappedTrackAndOpensTheFullPlayer() {
        MainActivity activity = openTeaser("deezer");
        View page = openPlaylist(activity).getView();
        ListView tracks = (ListView) page.findViewById(R.id.deezer_tracklist);
        // header, three tracks, footer
        assertEquals(5, tracks.getAdapter().getCount());
        TextView title = (TextView) page.findViewById(R.id.track_title);

        page.findViewById(R.id.playlist_play).performClick();
        StandIn.idleUntil(() -> manager.getPlayerState() == PlayerState.PLAYING);
        StandIn.run(300);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals("Lied 1", title.getText().toString());

        // list position 2 is the second track (the header is position 0)
        tracks.performItemClick(tracks.getAdapter().getView(2, null, tracks), 2, 2);
        StandIn.run(300);
        // The track index counts from 0, so the second track is 1, and the title shows its name
        // "Song 2".
        assertEquals(1, manager.getCurrentTrackIndex2());
        assertEquals("Song 2", title.getText().toString());

        // signed in from this screen as the sample's free user: a new play stops at 30 s
        activity.findViewById(R.id.actionButton).performClick();
        StandIn.idleUntil(() -> DeezerLoginManager.getCurrentUser() != null);
        // A play started after sign-in is the one held to 30 s; idleFor(31) passes that limit.
        page.findViewById(R.id.playlist_play).performClick();
        StandIn.idleUntil(() -> manager.getPlayerState() == PlayerState.PLAYING);
        idleFor(31);
        assertEquals(PlayerState.STOPPED, manager.getPlayerState());
        assertFalse(((MediaControlView) page.findViewById(R.id.media_controller)).isPlaying());

        // Tapping the bottom bar opens the full player under deezerPlayerTag.
        page.findViewById(R.id.bottom_layout).performClick();
        StandIn.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.deezerPlayerTag) instanceof DeezerPlayerFragment);
    }

    /** Serves a copy of the sample data whose Deezer user has the given status. */
    static void deezerUser(int status) throws IOException {
        // A relative path, resolved against the directory the tests run in.
        Path sample = Paths.get("stubs/data");
        Path dir = StandIn.fresh().toPath();
        for (Path file : Files.walk(sample).filter(Files::isRegularFile).collect(Collectors.toList())) {
            Files.createDirectories(dir.resolve(sample.relativize(file)).getParent());
            Files.copy(file, dir.resolve(sample.relativize(file).toString()));
        }
        // Put after copying, so this short user with the given status is what is served as
        // deezer/user.json.
        StandIn.put("deezer/user.json", "{\"id\": 1002, \"name\": \"Frei\", \"status\": " + status + "}");
    }

    /** Signs in with the action bar button, plays "Top Deutschland" and opens the full player. */
    static View fullPlayer(MainActivity activity) {
        // Signs in before playing, so the play runs under the served user's status.
        activity.findViewById(R.id.actionButton).performClick();
        StandIn.idleUntil(() -> DeezerLoginManager.getCurrentUser() != null);
        View page = openPlaylist(activity).getView();
        page.findViewById(R.id.playlist_play).performClick();
        StandIn.idleUntil(() -> manager.getPlayerState() == PlayerState.PLAYING);
        page.findViewById(R.id.bottom_layout).performClick();
        StandIn.run(500);
        return activity.getSupportFragmentManager().findFragmentByTag(Tags.deezerPlayerTag).getView();
    }

    static String text(View page, int id) {
        // The id must belong to a TextView, or the cast throws.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    public static void idleFor(int seconds) {
        // Advances the main looper's clock and runs everything due in that span, so timers such as
        // the preview cut-off fire at once.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void fullPlayerShowsTheTrackSkipsBySwipeAndStopsAFreeUserAfter30Seconds() throws IOException {
        // Status 0: a free user, whose tracks are 30-second previews.
        deezerUser(0);
        MainActivity activity = openTeaser("deezer");
        View player = fullPlayer(activity);
        assertEquals("Lied 1", text(player, R.id.title));
        assertEquals("Band A", text(player, R.id.subtitle));
        // a free user: the preview's length, no seeking
        assertEquals("00:30", text(player, R.id.duration));
        SeekBar progress = (SeekBar) player.findViewById(2131624176);
        // The range is the preview length in milliseconds: 30 s gives 30000.
        assertEquals(30000, progress.getMax());
        assertFalse(progress.isClickable());

        idleFor(10);
        // After 10 s the elapsed time reads 00:1x; 21 more seconds make 31, past the preview's
        // end.
        assertTrue(text(player, R.id.elapsed_time).startsWith("00:1"));
        idleFor(21);
        assertEquals(PlayerState.STOPPED, manager.getPlayerState());
        // Reaching the end also shows the upsell dialog, and its OK button closes it.
        DeezerOptionDialog upsell = DeezerOptionDialog.getInstance();
        assertTrue(upsell.isShowing());
        upsell.getView().findViewById(R.id.deezer_option_dialog_ok).performClick();
        StandIn.run(300);
        assertFalse(upsell.isShowing());

        // a swipe in the cover flow skips to that track, which again stops after 30 s
        ((CoverFlowContainer) player.findViewById(2131624178)).getViewPager().setCurrentItem(2);
        StandIn.run(600);
        // The title is the failure message, showing which track was reached if playback is not
        // running.
        assertEquals(text(player, R.id.title), PlayerState.PLAYING, manager.getPlayerState());
        // Cover flow page 2 is the third track, counted from 0.
        assertEquals("Stück 3", text(player, R.id.title));
        idleFor(31);
        assertEquals(PlayerState.STOPPED, manager.getPlayerState());
    }
}
