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
        DeezerJobsTest.deezerUser(2);
        View player = DeezerJobsTest.fullPlayer(DeezerJobsTest.openTeaser("deezer"));
        assertEquals("Lied 1", text(player, R.id.title));
        player.findViewById(R.id.player_next).performClick();
        StandIn.idleUntil(() -> manager.getPlayerState() == PlayerState.PLAYING);
        StandIn.run(300);
        assertEquals("Song 2", text(player, R.id.title));
        player.findViewById(R.id.player_previous).performClick();
        StandIn.idleUntil(() -> manager.getPlayerState() == PlayerState.PLAYING);
        StandIn.run(300);
        assertEquals("Lied 1", text(player, R.id.title));
    }
}
