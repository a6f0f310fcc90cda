/*
 * Checks the now-on-TV screen on a large landscape screen and the zapping screen on a phone, both
 * reached from the same menu entry and fed by data(). The tablet test signs in and serves stream
 * links. It then checks the info pane, the channel list, the play button's PlayChannelCommand, and
 * that child fragments do not pile up over timed refreshes. The phone test checks the pager
 * titles, a channel pick that updates the info pane while the list keeps its size, and the share
 * action's chooser intent.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvChannelListPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvInfoPhoneFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static de.ixvoza.mobiletv.fragment.TvData.array;
import static de.ixvoza.mobiletv.fragment.TvData.channel;
import static de.ixvoza.mobiletv.fragment.TvData.show;
import static de.ixvoza.mobiletv.fragment.TvData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Now on TV on tablets and zapping on phones. */
@RunWith(RobolectricTestRunner.class)
public class NowOnTvTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /**
     * Serves two channels, Zweiter with order 1 ahead of Erster with order 2, each with one show
     * on air from half an hour ago for an hour. Channel 2 also gets a later show, which must not
     * be the one displayed.
     */
    static void data() {
        DateTime start = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).minusMinutes(30);
        TvData.fresh();
        StandIn.put("channels.json", array(channel(1, "Erster", 2), channel(2, "Zweiter", 1)));
        StandIn.put("shows.json", array(show(1, "Eins jetzt", start, start.plusHours(1)), show(2, "Zwei jetzt", start, start.plusHours(1)),
                show(2, "Zwei später", start.plusHours(1), start.plusHours(2))));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void nowOnTvShowsTheFirstChannelAndPlaysIt() {
        data();
        // a signed-in user: the stream links are fetched at start, so the channels can play (1 is restricted)
        StandIn.put("bulkcontent.json", array("{\"url\":\"https://stream.example/1\",\"contentUri\":\"live/1\",\"connectionSpeed\":\"4G\"}",
                "{\"url\":\"https://stream.example/2\",\"contentUri\":\"live/2\",\"connectionSpeed\":\"4G\"}"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerFragmentTest.signIn(activity);
        StandIn.run(1000);
        // On a tablet this menu entry must bring up NowTVFragment under the NOW_TV tag.
        activity.findViewById(R.id.main_menu_zapping_id).performClick();
        StandIn.run(1500);
        NowTVFragment now = (NowTVFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV);
        // The info pane shows channel 2's current show, since Zweiter is first by order.
        assertTrue(texts(TvData.find(activity, JetzImTvInfoPhoneFragment.class).getView()).contains("Zwei jetzt Format"));
        RecyclerView list = (RecyclerView) TvData.find(activity, JetzImTvChannelListPhoneFragment.class).getView().findViewById(R.id.epg_list);
        // Row 1 is Erster, and its only text is its current show's format line.
        assertEquals(Arrays.asList("Eins jetzt Format"), texts(TvData.row(list, 1)));

        Posts posts = new Posts();
        BaseApplication.eventBus.register(posts);
        now.getView().findViewById(R.id.button_play).performClick();
        BaseApplication.eventBus.unregister(posts);
        // The play button plays the channel in the info pane, and the command's channel list must
        // start with that same channel.
        assertEquals("Zweiter", ((PlayChannelCommand) posts.events.get(0)).channel.name);
        assertEquals("Zweiter", ((PlayChannelCommand) posts.events.get(0)).channels.items.get(0).name);

        // the preview refreshes every 15 s; the panes stay one each
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(2, now.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void zappingShowsTheFirstChannelPicksAnotherAndSharesIt() {
        data();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        activity.findViewById(R.id.main_menu_zapping_id).performClick();
        StandIn.run(1500);
        // On a phone the same menu entry must bring up EpgPhoneFragment under NOW_TV.
        Fragment zapping = activity.getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV);
        assertTrue(zapping instanceof EpgPhoneFragment);
        // The pager is found by type inside the fragment's view, and its two titles joined by a
        // space must read INFO SENDER.
        ViewPager pages = (ViewPager) EpgTabletTest.find(zapping.getView(), ViewPager.class, null);
        assertEquals("INFO SENDER", pages.getAdapter().getPageTitle(0) + " " + pages.getAdapter().getPageTitle(1));
        View info = TvData.find(activity, JetzImTvInfoPhoneFragment.class).getView();
        assertTrue(texts(info).contains("Zwei jetzt Format"));

        RecyclerView list = (RecyclerView) TvData.find(activity, JetzImTvChannelListPhoneFragment.class).getView().findViewById(R.id.epg_list);
        // The count is kept so the list size can be compared after the play.
        int channels = list.getAdapter().getItemCount();
        Posts posts = new Posts();
        BaseApplication.eventBus.register(posts);
        TvData.row(list, 1).performClick();
        BaseApplication.eventBus.unregister(posts);
        // Row 1 is Erster, so the tap posts a command for it.
        assertEquals("Erster", ((PlayChannelCommand) posts.events.get(0)).channel.name);
        StandIn.run(500);
        // After the pick the info pane switches to Erster's current show.
        assertTrue(texts(info).contains("Eins jetzt Format"));
        // the play, with nothing playable before sign-in, leaves the list whole
        assertEquals(channels, list.getAdapter().getItemCount());

        info.findViewById(R.id.ic_share).performClick();
        StandIn.run(500);
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent carrying the share
        // text.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Schau mit: http://share.example/app/app4?tracking=a4_sharing_gen", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
