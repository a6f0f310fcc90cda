/*
 * Tests the full player's next and previous buttons against a prepared Deezer user's session
 * opened from the Home teaser. Each click must change the shown title, first from "Lied 1" to
 * "Song 2" and back again. After each click the test waits for the shared manager from
 * DeezerJobsTest to report PLAYING and then gives the title 300 ms to follow.
 */
package de.ixvoza.mobiletv.media;

import android.view.View;

import com.deezer.sdk.player.event.PlayerState;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static de.ixvoza.mobiletv.media.DeezerJobsTest.manager;
import static de.ixvoza.mobiletv.media.DeezerJobsTest.text;
import static org.junit.Assert.assertEquals;

/** The full Deezer player's previous and next buttons (MediaControlView). */
@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void nextAndPreviousSkipThatWay() throws Exception {
        // The user is prepared before the teaser opens, so the session exists when the full player
        // is built.
        DeezerJobsTest.deezerUser(2);
        MainActivity activity = DeezerJobsTest.openTeaser("deezer");
        View player = DeezerJobsTest.fullPlayer(activity);
        assertEquals("Lied 1", text(player, R.id.title));
        // the action bar above the full player follows the session
        assertEquals(activity.getString(R.string.action_deezer_connected), text(activity.getWindow().getDecorView(), R.id.actionButton));
        player.findViewById(R.id.player_next).performClick();
        // A skip briefly leaves the PLAYING state, so the test waits for it to return before
        // reading the title, then gives the view 300 ms.
        StandIn.idleUntil(() -> manager.getPlayerState() == PlayerState.PLAYING);
        StandIn.run(300);
        assertEquals("Song 2", text(player, R.id.title));
        player.findViewById(R.id.player_previous).performClick();
        StandIn.idleUntil(() -> manager.getPlayerState() == PlayerState.PLAYING);
        StandIn.run(300);
        // Previous returns to the first song, so the title matches the one shown before next.
        assertEquals("Lied 1", text(player, R.id.title));
    }
}
