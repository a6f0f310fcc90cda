/*
 * Hands out the three data sources through their interface types. Each call returns the shared
 * static instance of the matching manager, so all callers share one object and its state, such as
 * ChannelDataManager's cache.
 */
package de.ixvoza.mobiletv.skybungesliga.data;

import de.ixvoza.mobiletv.skybungesliga.data.source.ChannelDataManager;
import de.ixvoza.mobiletv.skybungesliga.data.source.MatchDataManager;
import de.ixvoza.mobiletv.skybungesliga.data.source.PreviousMeetingsManager;
import de.ixvoza.mobiletv.skybungesliga.interfaces.ChannelDataSource;
import de.ixvoza.mobiletv.skybungesliga.interfaces.MatchDataSource;
import de.ixvoza.mobiletv.skybungesliga.interfaces.PreviousMeetingsSource;

public class DataSourceProvider {

    public static MatchDataSource getMatchDataSource() {
        return MatchDataManager.instance;
    }

    public static ChannelDataSource getChannelDataSource() {
        return ChannelDataManager.instance;
    }

    public static PreviousMeetingsSource getPreviousMeetingsSource() {
        return PreviousMeetingsManager.instance;
    }

}
