/*
 * Declares match data access for a league: synchronous getters for matches, live stats, concurrent
 * matches and match data, RxJava observables for matchday lists, stream infos and update checks,
 * and the current matchday state.
 */
package de.ixvoza.mobiletv.skybungesliga.interfaces;

import de.ixvoza.mobiletv.model.ConcurrentMatches;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchStreamInfos;
import de.ixvoza.mobiletv.skybungesliga.data.model.LiveMatchStats;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;

import java.util.List;

import rx.Observable;

public interface MatchDataSource {
    LiveMatchStats getLiveMatchStats(int league, Integer matchId);

    MatchModel getMatch(Integer matchId);

    List<MatchModel> getMatches(int league);

    /**
     * SkyBundesligaPresenter polls this every 15 seconds and posts a data-update event for each
     * emitted value without reading it.
     */
    Observable<Boolean> checkForUpdates();

    Observable<List<MatchModel>> observeMatches(int league, int matchday);

    int getMatchDayCount();

    ConcurrentMatches getConcurrentMatches(int league);

    MatchData getMatchData(int league, Integer matchId);
    Observable<MatchStreamInfos> getMatchStreamInfos(Integer matchId);
    int getCurrentMatchDay();

    void setCurrentMatchDay(int league);

    void refreshMatchDay(int matchId);
}
