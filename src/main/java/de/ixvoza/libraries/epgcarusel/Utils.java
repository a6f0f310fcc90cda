package de.ixvoza.libraries.epgcarusel;

import de.ixvoza.libraries.epgcarusel.model.Channel;
import de.ixvoza.libraries.epgcarusel.model.Show;
import de.ixvoza.mobiletv.util.DateUtils;

import org.joda.time.DateTime;

/**
 * Time helpers of the carousel; the formatting and the percentage are those of DateUtils.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The first show in list order with start before now and end at or after now, or null.
     */
    public static Show getCurrentShow(Channel channel) {
        if (channel == null || channel.shows == null) {
            return null;
        }
        DateTime now = new DateTime();
        for (Show show : channel.shows) {
            if (show.startTime.compareTo(now) < 0 && show.endTime.compareTo(now) >= 0) {
                return show;
            }
        }
        return null;
    }

    /**
     * "HH:mm", e.g. "20:15".
     */
    public static String formatTime(DateTime dateTime) {
        return DateUtils.formatHourMinute(dateTime);
    }

    /**
     * The share of start..end that has passed at now, in percent.
     */
    public static int getProgress(DateTime start, DateTime end, DateTime now) {
        return DateUtils.percentageOfTime(start, end, now);
    }
}
