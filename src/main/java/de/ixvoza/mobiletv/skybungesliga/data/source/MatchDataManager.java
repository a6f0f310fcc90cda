/*
 * Keeps the matches of two leagues in memory and turns them into view models, live statistics and
 * stream lookups. Index 0 of matchesByLeague holds league 1 and index 1 holds league 2, each keyed
 * by match id. observeMatches serves a league from this cache, or first calls loadMatchDay when
 * the requested day differs from the day last recorded for that league or the map is empty.
 * loadMatchDay fills each match with stream info, teams and, once started, live results, using
 * blocking calls. Competition and season ids come from the default shared preferences, with keys
 * chosen per league.
 */
package de.ixvoza.mobiletv.skybungesliga.data.source;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;

import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.google.common.base.Objects;
import com.google.common.collect.Ordering;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.LiveResultsController;
import de.ixvoza.mobiletv.controller.MatchDayController;
import de.ixvoza.mobiletv.controller.StreamAvailabilityController;
import de.ixvoza.mobiletv.controller.TeamController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.ConcurrentMatches;
import de.ixvoza.mobiletv.model.LiveResults;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchDay;
import de.ixvoza.mobiletv.model.MatchStat;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.MatchStreamInfo;
import de.ixvoza.mobiletv.model.MatchStreamInfos;
import de.ixvoza.mobiletv.model.Scorer;
import de.ixvoza.mobiletv.model.Substitution;
import de.ixvoza.mobiletv.model.Team;
import de.ixvoza.mobiletv.model.TeamData;
import de.ixvoza.mobiletv.skybungesliga.data.model.ChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.LiveMatchStats;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.TeamModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.MatchDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.util.functions.Func1;

public class MatchDataManager implements MatchDataSource {

    /**
     * Starts at 1 and is only read and written by setCurrentMatchDay and getMatchDayCount; the
     * loading code does not use it.
     */
    private int selectedMatchDay = 1;
    /**
     * Last requested day per league, compared in observeMatches; both start at 0, so the first
     * request for any other day counts as not cached.
     */
    private int firstLeagueDay;
    private int secondLeagueDay;
    /**
     * Stays -1 until refreshMatchDay stores a value; getCurrentMatchDay returns it.
     */
    private int selectedTeamId = -1;

    /**
     * A league number maps to index league - 1, so league 1 reads index 0 and league 2 reads index
     * 1; any other number makes get throw IndexOutOfBoundsException.
     */
    private List<ArrayMap<Integer, MatchData>> matchesByLeague = new ArrayList<>();

    /**
     * Created when the class loads, and the constructor reads BaseApplication.instance, so the
     * application instance must exist before this class is first touched.
     */
    public static MatchDataManager instance = new MatchDataManager();

    private SharedPreferences preferences;



    public MatchDataManager()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        // Both maps are created here and never replaced, so later get(0) and get(1) calls always
        // find a map.
        matchesByLeague.add(0, new ArrayMap<Integer, MatchData>());
        matchesByLeague.add(1, new ArrayMap<Integer, MatchData>());
    }
    @Override
    public Observable<List<MatchModel>> observeMatches(final int league, int matchDay) {
        // Example: with firstLeagueDay 5, a league 1 request for day 5 counts as cached and day 6
        // does not; for a league other than 1 or 2 this is false.
        boolean notCachedMatchDay = (league == 1 && matchDay != firstLeagueDay)
                || (league == 2 && matchDay != secondLeagueDay);

        Observable<List<MatchModel>> resultObservable;

        if (notCachedMatchDay ||
                matchesByLeague.get(league - 1) == null ||
                matchesByLeague.get(league - 1).size() <= 0) {


            // The day is recorded before the request finishes; if the load then fails, the map
            // stays empty and the size check forces a new load on the next call.
            if (league == 1) {
                firstLeagueDay = matchDay;
            } else if (league == 2) {
                secondLeagueDay = matchDay;
            }

            // loadMatchDay clears the map as soon as it is called, not when the result is
            // subscribed.
            resultObservable = loadMatchDay(league, matchDay)
                    .flatMap(new Func1<Boolean, Observable<List<MatchModel>>>() {
                        @Override
                        public Observable<List<MatchModel>> call(Boolean aBoolean) {
                            // The Boolean is ignored; the list is read back from the map that
                            // loadMatchDay's flatMap has just filled.
                            List<MatchData> matchDataList = sortMatches(new ArrayList<>(matchesByLeague.get(league - 1).values()));
                            return Observable.just(toMatchModels(matchDataList));
                        }
                    });
        } else {
            // Cache path: no request is made and the sorted list is emitted at once.
            List<MatchData> matchDataList = new ArrayList<>(matchesByLeague.get(league -1).values());
            matchDataList = sortMatches(matchDataList);
            resultObservable = Observable.just(toMatchModels(matchDataList));
        }

        return resultObservable;
    }

    @Override
    public LiveMatchStats getLiveMatchStats(int league,Integer matchId) {

        // On a miss in the given league the other map is searched; for league 2, index 1 is tried
        // and then index 0.
        MatchData matchData =  matchesByLeague.get(league - 1).get(matchId);
        if (matchData == null)
        {
            matchData =  matchesByLeague.get(league - 1 == 0 ? 1 : 0).get(matchId);
        }

        // Null when the id is in neither map.
        return matchData != null ? toLiveMatchStats(matchData) : null;
    }
    @Override
    public List<MatchModel> getMatches(int league) {

        // Never loads; before observeMatches has filled the league this gives an empty list.
        List<MatchData> matchDataList = new ArrayList<>(matchesByLeague.get(league -1).values());
        matchDataList = sortMatches(matchDataList);
        return toMatchModels(matchDataList);
    }

    @Override
    public MatchData getMatchData(int league, Integer matchId) {

        // Unlike getLiveMatchStats, there is no fallback to the other league.
        return matchesByLeague.get(league - 1).get(matchId);
    }

    @Override
    public MatchModel getMatch(Integer matchId) {

        MatchData matchData = null;
        // League 1 is checked first, so an id present in both maps resolves to league 1.
        if (matchesByLeague.get(0).containsKey(matchId)) {
            matchData = matchesByLeague.get(0).get(matchId);
        } else if (matchesByLeague.get(1).containsKey(matchId)) {
            matchData = matchesByLeague.get(1).get(matchId);
        }

        return (matchData == null) ? null : toMatchModel(matchData);
    }

    @Override
    public Observable<MatchStreamInfos> getMatchStreamInfos(Integer matchId) {

        Observable<MatchStreamInfos> streamInfoObservable = null;

        MatchData matchData = null;
        int leagueId = -1;
        if (matchesByLeague.get(0).containsKey(matchId)) {
            matchData = matchesByLeague.get(0).get(matchId);
            leagueId = 0;
        } else if (matchesByLeague.get(1).containsKey(matchId)) {
            matchData = matchesByLeague.get(1).get(matchId);
            leagueId = 1;
        }

        if (matchData != null) {

            // leagueId 0 selects the league 1 keys; a missing preference gives -1.
            int competitionId = preferences.getInt(leagueId == 0 ?
                    Constants.competitionIdKey :
                    Constants.competition2IdKey,
                    -1);

            int seasonId = preferences.getInt(leagueId == 0 ?
                    Constants.seasonIdKey :
                    Constants.season2IdKey,
                    -1);

            // The lookup is returned unsubscribed; the caller's subscription runs it.
            streamInfoObservable = StreamAvailabilityController.getStreamAvailability
                    (competitionId, seasonId, true, matchData.matchInfo.matchId);

        } else {
            // An unknown id gives Observable.just of a null MatchStreamInfos instead of a stream
            // lookup.
            streamInfoObservable = Observable.just((MatchStreamInfos) null);
        }

        return streamInfoObservable;
    }

    @Override
    public Observable<Boolean> checkForUpdates() {

        // Collects the ids of all cached matches of both leagues whose refreshed state is Current.
        final List<Integer> currentMatchIds = new ArrayList<>();
        MatchData match;

        final List<Integer> keys = new ArrayList<>();
        int count = matchesByLeague.get(0).size();
        for (int i = 0; i < count; i++) {
            match = matchesByLeague.get(0).valueAt(i);
            // updateState runs before the state check, so a match that has just started is picked
            // up here.
            match.updateState();
            if (match.matchState == MatchState.Current) {
                currentMatchIds.add(match.matchInfo.matchId);
            }
        }

        count = matchesByLeague.get(1).size();
        for (int i = 0; i < count; i++) {
            match = matchesByLeague.get(1).valueAt(i);
            match.updateState();
            if (match.matchState == MatchState.Current) {
                currentMatchIds.add(match.matchInfo.matchId);
            }
        }

        // Each collected id is looked up in both maps, so an id present in both leagues gets two
        // live lookups, each with its own league's preference ids.
        count = currentMatchIds.size();
        for (int i = 0; i < count; i++) {

            int key = currentMatchIds.get(i);
            MatchData m = matchesByLeague.get(0).get(key);
            if (m != null) {

                final int competitionId = preferences.getInt(Constants.competitionIdKey, -1);
                final int seasonId = preferences.getInt(Constants.seasonIdKey, -1);
                // loadLiveResults blocks, so all live lookups finish on the calling thread before
                // the Observable is built.
                loadLiveResults(competitionId, seasonId, m);
            }

            MatchData m1 = matchesByLeague.get(1).get(key);
            if (m1 != null) {
                final int competitionId = preferences.getInt(Constants.competition2IdKey, -1);
                final int seasonId = preferences.getInt(Constants.season2IdKey, -1);
                loadLiveResults(competitionId, seasonId, m1);
            }
        }

        // Emits true whatever the lookups did; their failures are swallowed inside
        // loadLiveResults.
        return Observable.just(true);
    }

    @Override
    public ConcurrentMatches getConcurrentMatches(int league) {

        ConcurrentMatches concurrentMatches = new ConcurrentMatches();

        ArrayMap<Integer, MatchData> matchIdMatchDataArrayMap = matchesByLeague.get(league -1);
        int count = matchIdMatchDataArrayMap.size();
        for (int i = 0; i < count; i++) {
            // Uses the stored state without calling updateState, so it reflects the last load or
            // checkForUpdates.
            if (matchIdMatchDataArrayMap.valueAt(i).matchState == MatchState.Current) {
                concurrentMatches.matchDataList.add(matchIdMatchDataArrayMap.valueAt(i));
            }
        }

        return concurrentMatches;
    }

    @Override
    public void setCurrentMatchDay(int league) {
        // Stores the argument in selectedMatchDay, which getMatchDayCount returns.
        selectedMatchDay = league;
    }

    @Override
    public int getMatchDayCount() {

        return selectedMatchDay;
    }

    @Override
    public void refreshMatchDay(int matchId) {
        // Stores the argument in selectedTeamId, which getCurrentMatchDay returns.
        this.selectedTeamId = matchId;
    }

    @Override
    public int getCurrentMatchDay() {

        return selectedTeamId;
    }

    private Observable<Boolean> loadMatchDay(final int league, int matchDay) {

        // The map is cleared before the request. Until the function passed to flatMap runs, the league
        // reads as empty, and observeMatches will load it again.
        matchesByLeague.get(league -1).clear();
        final int competitionId = preferences.getInt(league == 1 ?
                Constants.competitionIdKey :
                Constants.competition2IdKey,
                -1);

        final int seasonId = preferences.getInt(league == 1 ?
                Constants.seasonIdKey :
                Constants.season2IdKey,
                -1);

        // A matchDay of -1 is passed as null to the controller.
        return MatchDayController.getMatchDay(competitionId, seasonId, (matchDay == -1 ? null : matchDay), true)
                .flatMap(new Func1<MatchDay, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(MatchDay matchDay) {

                        MatchData md;
                        // The parameter matchDay here is the loaded MatchDay object and hides the
                        // int argument.
                        List<MatchData> matchDataListCache = matchDay.soccerDocument.matchDataList;
                        int cacheMatchDataCount = matchDataListCache.size();
                        for (int i = 0; i < cacheMatchDataCount; i++) {

                            md = matchDataListCache.get(i);
                            // Per match, stream info and teams are fetched before updateState, and
                            // live results only when the state is not Upcoming; each fetch blocks
                            // inside this function.
                            loadStreamInfo(competitionId, seasonId, md);
                            loadTeams(competitionId, seasonId, md);
                            md.updateState();

                            if(md.matchState != MatchState.Upcoming) {
                                loadLiveResults(competitionId, seasonId, md);
                            }
                            // Put after enrichment; a repeated match id replaces the earlier
                            // entry.
                            matchesByLeague.get(league -1).put(md.matchInfo.matchId, md);
                        }
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Returns a new sorted list and leaves the given collection unchanged.
     */
    private List<MatchData> sortMatches(Collection<MatchData> matchDataCollection) {

        return Ordering.from(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {

                return compareMatchData((MatchData) lhs, (MatchData) rhs);
            }

            public int compareMatchData(MatchData md1, MatchData md2) {

                int result;
                // Matches in different states are ordered by state value, lower first; only within
                // one state do kickoff and channel matter.
                if (!md1.matchState.getValue().equals(md2.matchState.getValue())) {
                    result = Double.compare(md1.matchState.getValue(), md2.matchState.getValue());
                } else {
                    // Two matches with the same kickoff and stream info are ordered by the number
                    // after the first two characters of streamChannel, e.g. "ab3" before "ab10"
                    // because 3 < 10; if parsing fails, the date comparison below gives 0.
                    if (md1.getDateFrom().getMillis() == md2.getDateFrom().getMillis()
                            && md1.getMatchStreamInfo() != null
                            && md2.getMatchStreamInfo() != null) {
                        try {
                            return Double.compare(Integer.parseInt(md1.getMatchStreamInfo().streamChannel.substring(2)),
                                    Integer.parseInt(md2.getMatchStreamInfo().streamChannel.substring(2)));
                        } catch (Exception e) {
                        }
                    }
                    // Within one state, earlier kickoff comes first.
                    result = md1.getDateFrom().compareTo(md2.getDateFrom());
                }

                return result;
            }
        }).sortedCopy(matchDataCollection);
    }

    private void loadLiveResults(int competitionId, int seasonId, MatchData md) {

        try
        {
            // Blocks until the first emission, or null when none arrives; a null result or an
            // empty matchDataList throws inside the try, is ignored, and md keeps its previous
            // live data.
            final LiveResults liveResults = LiveResultsController.getLiveResults(competitionId, seasonId, md.matchInfo.matchId)
                    .toBlockingObservable().firstOrDefault(null);
         LiveResults.SoccerDocument.MatchData liveMatchData =   liveResults.soccerDocument.matchDataList.get(0);
            if (liveMatchData!= null)
            {
                md.setLiveMatchData(liveMatchData);
            }
        }
        catch (Exception ex)
        {

        }
    }

    private void loadTeams(int competitionId, int seasonId, MatchData md) {

        // Expects at least two team entries; with fewer, the exception is not caught here and ends
        // the load in loadMatchDay's flatMap.
        final int teamId1 = md.teamDataList.get(0).teamId;
        final int teamId2 = md.teamDataList.get(1).teamId;

        // single() needs exactly one emitted value from the query.
        md.teams = TeamController.queryTeamsByIds(new Integer[]{teamId1, teamId2})
                .toBlockingObservable().single();
    }

    private void loadStreamInfo(int competitionId, int seasonId, MatchData md) {

        final MatchStreamInfos msi = StreamAvailabilityController.getStreamAvailability
                (competitionId, seasonId, true, md.matchInfo.matchId)
                .toBlockingObservable().firstOrDefault(null);


        try {
            // Only the first item is used, and only when streamDetailsAvailable is set; a null
            // response or empty item list is caught and md is left as it was.
            if (msi.items.get(0) != null && msi.items.get(0).streamDetailsAvailable) {
                md.setMatchStreamInfo(msi.items.get(0));
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
        }

    }

    private List<MatchModel> toMatchModels(List<MatchData> matchDataList) {

        List<MatchModel> matchModels = new ArrayList<>(matchDataList.size());
        int count = matchDataList.size();
        for (int i = 0; i < count; i++) {
            matchModels.add(toMatchModel(matchDataList.get(i)));
        }

        return matchModels;
    }

    private MatchModel toMatchModel(MatchData matchData) {
        // Entry 0 is the home team and entry 1 the guest; each is matched by id in
        // matchData.teams.list, and a team not found there stays null.
        int teamId1 = matchData.teamDataList.get(0).teamId;
        int teamId2 = matchData.teamDataList.get(1).teamId;

        TeamModel homeTeam = null;
        TeamModel guestTeam = null;
        for (Team team : matchData.teams.list) {
            if (team.teamId.equals(teamId1)) {
                homeTeam = new TeamModel(team.teamId, team.name, team.key, team.largeLogoUrl);
            }
            if (team.teamId.equals(teamId2)) {
                guestTeam = new TeamModel(team.teamId, team.name, team.key, team.largeLogoUrl);
            }
        }

        MatchModel matchModel = new MatchModel(matchData.matchState, matchData.getDateFrom(), homeTeam, guestTeam, matchData.matchInfo.matchId);
        if (matchData.getMatchStreamInfo() != null) {

            MatchStreamInfo matchStreamInfo = matchData.getMatchStreamInfo();

            // the channel id follows a two-character prefix
            int channelId = Integer.valueOf(matchStreamInfo.streamChannel.substring(2));
            Channel channel = null;


            // Blocking cached lookup; no match gives a null channel and a null preview image
            // below.
            channel = ChannelController.getCachedChannelById(false, channelId).toBlockingObservable().firstOrDefault(null);

            String channelTitle = null;
            if (channel != null) {
                channelTitle = channel.name;
            }

            // A fixed default logo is used when the stream info has none.
            String imageUrl = matchStreamInfo.channelLogoUrl != null ? matchStreamInfo.channelLogoUrl : "http://cdn.example/api/images/channels/logos/120816/150x150/150x150px_Stacked.png";

            // The title falls back to a fixed default when no channel was found or its name is
            // empty; the second logo is passed only when the first one is set.
            matchModel.channel = new ChannelModel(channelTitle == null || channelTitle.isEmpty() ? "Bundesliga" : channelTitle, channelId, imageUrl, matchStreamInfo.channelLogoUrl != null ? matchStreamInfo.channelLogoUrl2 : null, channel != null ? channel.previewImage : null);
        }

        // Passed matches take final scores from teamDataList, with a null score counted as 0;
        // Current matches take them from live data, and any failure leaves the model's default
        // scores; other states get no scores.
        if (matchData.matchState == MatchState.Passed) {
            int endscore1, endscore2;
            List<TeamData> teamDataList = matchData.teamDataList;
            endscore1 = teamDataList.get(0).score != null ? teamDataList.get(0).score : 0;
            endscore2 = teamDataList.get(1).score != null ? teamDataList.get(1).score : 0;
            matchModel.homeScore = endscore1;
            matchModel.guestScore = endscore2;
        } else if (matchData.matchState == MatchState.Current) {
            try
            {
                matchModel.homeScore = matchData.getLiveMatchData().result.homeTeam.score;
                matchModel.guestScore = matchData.getLiveMatchData().result.awayTeam.score;
            }
            catch (Exception ex){

            }
        }

        return matchModel;
    }



    private LiveMatchStats toLiveMatchStats(MatchData matchData) {

        // Throws NullPointerException on null; getLiveMatchStats only calls with a non-null value.
        Preconditions.checkNotNull(matchData);

        int endscore1 = 0, endscore2 = 0;
        ArrayList<MatchStat> matchStats = new ArrayList<>();
        LiveResults.SoccerDocument.MatchData liveMatchData = matchData.getLiveMatchData();

        // Without a live result the stats are 0:0 with an empty list.
        if(liveMatchData != null && liveMatchData.result != null)
        {
            addMatchStats(matchStats, matchData);

            endscore1 = liveMatchData.result.homeTeam == null ? 0 : liveMatchData.result.homeTeam.score;
            endscore2 = liveMatchData.result.awayTeam == null ? 0 : liveMatchData.result.awayTeam.score;
        }

        return new LiveMatchStats(endscore1, endscore2, matchStats);
    }

    private void addMatchStats(List<MatchStat> matchStats, MatchData matchData) {

        TeamData teamStats1 = matchData.teamDataList.get(0);
        TeamData teamStats2 = matchData.teamDataList.get(1);

       // The first entry is tagged 0 and the second 1, and the first team's stats come first in
       // the list.
       addTeamStats(matchData, teamStats1, Integer.valueOf(0), matchStats);
        addTeamStats(matchData, teamStats2, Integer.valueOf(1), matchStats);
    }

    private void addTeamStats(MatchData matchData, TeamData teamStats, Integer homeTeam, List<MatchStat> matchStats) {

        // The live home or away team whose id equals this TeamData's id supplies bookings, scorers
        // and substitutions, written onto the cached TeamData, so later calls still see them.
        if (matchData.getLiveMatchData() != null && matchData.getLiveMatchData().result != null) {

            if( Objects.equal(teamStats.teamId, matchData.getLiveMatchData().result.homeTeam.teamId))
            {
                teamStats.bookings =   matchData.getLiveMatchData().result.homeTeam.bookings;
                teamStats.scorers =   matchData.getLiveMatchData().result.homeTeam.scorers;
                teamStats.substitutions =   matchData.getLiveMatchData().result.homeTeam.substitutions;
            }
            else if( Objects.equal(teamStats.teamId, matchData.getLiveMatchData().result.awayTeam.teamId))
            {
                teamStats.bookings =   matchData.getLiveMatchData().result.awayTeam.bookings;
                teamStats.scorers =   matchData.getLiveMatchData().result.awayTeam.scorers;
                teamStats.substitutions =   matchData.getLiveMatchData().result.awayTeam.substitutions;
            }
        }

        // Per team, bookings are added first, then scorers, then substitutions.
        if (teamStats.bookings != null ) {
            matchStats.addAll(teamStats.bookings.toMatchStats(homeTeam));
        }

        if (teamStats.scorers != null && teamStats.scorers.size() > 0) {
            for (Scorer scorer : teamStats.scorers) {
                matchStats.add(scorer.toMatchStat(homeTeam));
            }
        }

        // Like bookings and scorers, substitutions may be null here and are then skipped.
        if (teamStats.substitutions != null && teamStats.substitutions.size() > 0) {
            for (Substitution scorer : teamStats.substitutions) {
                matchStats.addAll(scorer.toMatchStats(homeTeam));
            }
        }
    }
}
