/*
 * Drives the Home live tab through an error and a retry. With fresh TvData no channels are served,
 * so the error view shows. After channels and shows are put to StandIn, a click on the error
 * reloads. The list must then hold only channels with a show on air, ordered by each channel's
 * order value. A play button must post a PlayChannelCarusel event, caught by a Posts subscriber
 * registered on the app's event bus around the click.
 */
package de.ixvoza.mobiletv.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static de.ixvoza.mobiletv.fragment.TvData.array;
import static de.ixvoza.mobiletv.fragment.TvData.channel;
import static de.ixvoza.mobiletv.fragment.TvData.show;
import static de.ixvoza.mobiletv.fragment.TvData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Home Live tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeLiveTabTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void liveTabShowsChannelsOnAirByOrderPlaysAndRetriesAfterAnError() {
        // no channels to be had: the tab shows its error text
        TvData.fresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1500);
        View tab = TvData.find(activity, HomeChannelListFragment.class).getView();
        View error = tab.findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Start is half an hour ago, rounded to the minute, so one-hour shows from it are on air
        // now and their HH:mm range is predictable.
        DateTime start = DateTime.now().minusMinutes(30).withSecondOfMinute(0).withMillisOfSecond(0);
        // The third argument is the order, so Zweiter (1) is expected before Erster (2). Dritter's
        // only show starts two hours after start.
        StandIn.put("channels.json", array(channel(1, "Erster", 2), channel(2, "Zweiter", 1), channel(3, "Dritter", 0)));
        StandIn.put("shows.json", array(show(1, "Eins", start, start.plusHours(1)), show(2, "Zwei", start, start.plusHours(1)),
                show(3, "Später", start.plusHours(2), start.plusHours(3))));
        error.performClick();
        StandIn.run(1500);
        assertEquals(View.GONE, error.getVisibility());

        // the third channel has no show on air; the others come by their order
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.channelList);
        // Two rows remain: channel 3's only show lies in the future.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(TvData.row(list, 0)).containsAll(Arrays.asList("ZWEITER", "Zwei Format",
                start.toString("HH:mm") + " - " + start.plusHours(1).toString("HH:mm"))));
        assertTrue(texts(TvData.row(list, 1)).contains("ERSTER"));

        Posts posts = new Posts();
        // Registering only around the click keeps other steps' events out of posts.events, so
        // index 0 is the click's event.
        BaseApplication.eventBus.register(posts);
        TvData.row(list, 0).findViewById(R.id.channel_play).performClick();
        BaseApplication.eventBus.unregister(posts);
        // Row 0 is Zweiter, so the carousel event must carry channel id 2.
        assertEquals(2, (int) ((PlayChannelCarusel) posts.events.get(0)).channel.id);
    }
}
