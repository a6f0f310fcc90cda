package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Teaser;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The EPG and the teaser screens come from the server data (the backend stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ChannelEpgTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void epgAndTeasersShowTheServerData() {
        DateTime now = DateTime.now();
        StandIn.fresh();
        StandIn.put("channels.json", "[" + channel(1, "Erster Test") + "," + channel(2, "Zweiter Test") + "]");
        StandIn.put("shows.json", "[" + show(1, "Jetzt", now.minusHours(1), now.plusHours(1))
                + "," + show(1, "Gestern", now.minusDays(1).minusHours(3), now.minusDays(1).minusHours(2))
                + "," + show(2, "Später", now.plusHours(2), now.plusHours(3))
                + "," + show(3, "Fremder Sender", now.minusHours(1), now.plusHours(1)) + "]");
        StandIn.put("teaserscreens.json", "[" + screen("highlights", "Tipp A") + "," + screen("empfehlungen", "Tipp B") + "]");

        Map<String, List<String>> epg = new HashMap<String, List<String>>();
        for (Channel channel : StandIn.await(ChannelController.getChannelEpg(now, true)).get(0)) {
            List<String> titles = new ArrayList<String>();
            for (Channel.Show show : channel.shows) {
                titles.add(show.title.content);
            }
            epg.put(channel.name, titles);
        }
        assertEquals(2, epg.size());
        assertEquals(Arrays.asList("Jetzt"), epg.get("Erster Test"));
        assertEquals(Arrays.asList("Später"), epg.get("Zweiter Test"));

        Teaser teaser = StandIn.await(CoreApiManager.getTeaser(720, "empfehlungen", true)).get(0);
        assertEquals("empfehlungen", teaser.name);
        assertEquals("Tipp B", teaser.items.get(0).title);
    }

    private static String channel(int id, String name) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"contentUri\":\"live/" + id + "\",\"order\":" + id + "}";
    }

    private static String show(int channelId, String title, DateTime start, DateTime end) {
        return "{\"showId\":\"" + title + "\",\"channelId\":" + channelId
                + ",\"start\":\"" + start.toString(ISODateTimeFormat.dateTimeNoMillis())
                + "\",\"end\":\"" + end.toString(ISODateTimeFormat.dateTimeNoMillis())
                + "\",\"title\":{\"lang\":\"de\",\"content\":\"" + title + "\"}}";
    }

    private static String screen(String name, String title) {
        return "{\"screenId\":1,\"name\":\"" + name + "\",\"items\":[{\"title\":\"" + title
                + "\",\"linkType\":\"url\",\"linkLocation\":\"https://www.example/\",\"order\":1}]}";
    }
}
