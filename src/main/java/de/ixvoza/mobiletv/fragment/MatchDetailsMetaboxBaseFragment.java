/*
 * Abstract base for a match details panel. It reads a MatchData from its arguments, merges the
 * bookings, scorers and substitutions of both teams into one MatchStat list, and hands the results
 * to abstract display hooks that subclasses implement. initMatchDetails needs exactly two team
 * entries: it builds the stats, shows the headers, loads team names if they are missing and, for
 * upcoming matches, subscribes once to pre-match data. A private subscriber is registered on the
 * bus in onAttach and unregistered in onDetach. It rebuilds stats on live results for this match,
 * reruns initMatchDetails on stream info updates and forwards player events. The teams observer
 * first fills the match's team names; once pre-match data is stored, it builds teamsById for
 * previous meetings instead.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.PreMatchController;
import de.ixvoza.mobiletv.controller.TeamController;
import de.ixvoza.mobiletv.event.LiveResultUpdatedEvent;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.StreamInfoUpdatedEvent;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchStat;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.PreMatch;
import de.ixvoza.mobiletv.model.Scorer;
import de.ixvoza.mobiletv.model.Substitution;
import de.ixvoza.mobiletv.model.Team;
import de.ixvoza.mobiletv.model.TeamData;
import de.ixvoza.mobiletv.model.Teams;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscription;

/**
 * MatchDetailsMetaboxBaseFragment creates, fill and refreshes the downside detail view of a {@link MatchData} object.
 */
public abstract class MatchDetailsMetaboxBaseFragment extends Fragment {

    private SubscriberObject busSubscriber;
    /**
     * Rx subscriptions cancelled in onDestroy; once preMatchSubscription is set, initMatchDetails
     * does not subscribe again.
     */
    private Subscription resultSubscription, preMatchSubscription;
    /**
     * Shared list that is cleared and refilled home first, then away; showMatchStats runs after
     * each team, so subclasses first see the home stats alone and then both teams.
     */
    private final List<MatchStat> matchStats = Lists.newArrayList();

    protected TeamData homeTeamData;
    protected TeamData awayTeamData;
    protected MatchData matchData;
    protected PreMatch preMatch;
    /**
     * Team lookup by id for previous meetings, built only once preMatch has been stored.
     */
    protected Map<Integer, Team> teamsById;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // The arguments must hold a MatchData under its class name key; every later step reads
        // matchData.
        matchData = MatchData.class.cast(args.getSerializable(MatchData.class.getName()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        busSubscriber = new SubscriberObject();
        BaseApplication.eventBus.register(busSubscriber);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (busSubscriber != null) {
            try {
                BaseApplication.eventBus.unregister(busSubscriber);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preMatchSubscription != null) preMatchSubscription.unsubscribe();
        if (resultSubscription != null) resultSubscription.unsubscribe();
    }

    private class SubscriberObject {
        @Subscribe
        public void onLiveResultUpdated(final LiveResultUpdatedEvent event) {
            // Reacts only for a Current match whose id equals the event's game id (Objects.equal
            // also accepts nulls); both lists are cleared before re-adding both teams, so stats
            // are not duplicated.
            if (matchData.matchState == MatchState.Current && Objects.equal(matchData.matchInfo.matchId, event.matchData.result.gameId)) {
                clearLiveStats();
                matchStats.clear();
                addTeamStats(homeTeamData, 0);
                addTeamStats(awayTeamData, 1);
            }
        }

        @Subscribe
        public void onStreamInfoUpdated(final StreamInfoUpdatedEvent event) {
            // Every stream info update reruns the full detail setup, whichever match it concerns.
            initMatchDetails();
        }

        @Subscribe
        public void onPlayerEvent(final PlayerEvent event) {
            // we are not playing recap
            if (!matchData.matchInfo.recapVideoAvailable) {
                // call handle player event of sub classes
                handlePlayerEvent(event);
            }
        }
    }

    private final Observer<Teams> teamsObserver = new AbstractObserver<Teams>() {
        @Override
        public void onNext(final Teams teams) {
            handleTeams(teams);
        }

        // Without preMatch, the loaded teams are this match's two and become matchData.teams; with
        // preMatch, they are the previous meetings' teams and go into teamsById.
        public void handleTeams(final Teams teams) {
            if (preMatch == null) {
                matchData.teams = teams;
                showTeamNames();
            } else {
                // A new map is built on each call; if a team id repeats, the last Team wins.
                teamsById = Maps.newHashMap();
                for (Team team : teams.list) {
                    teamsById.put(team.teamId, team);
                }
                showTeamDetails();
            }
        }
    };

    private void addTeamStats(TeamData teamData, int teamIndex) {
        // live data replaces the team's stats when available
        if (matchData.getLiveMatchData() != null && matchData.getLiveMatchData().result != null) {
            if (Objects.equal(teamData.teamId, matchData.getLiveMatchData().result.homeTeam.teamId)) {
                teamData.bookings = matchData.getLiveMatchData().result.homeTeam.bookings;
                teamData.scorers = matchData.getLiveMatchData().result.homeTeam.scorers;
                teamData.substitutions = matchData.getLiveMatchData().result.homeTeam.substitutions;
            } else if (Objects.equal(teamData.teamId, matchData.getLiveMatchData().result.awayTeam.teamId)) {
                teamData.bookings = matchData.getLiveMatchData().result.awayTeam.bookings;
                teamData.scorers = matchData.getLiveMatchData().result.awayTeam.scorers;
                teamData.substitutions = matchData.getLiveMatchData().result.awayTeam.substitutions;
            }
        }

        // Bookings yield a list of stats, each scorer yields one stat and each substitution yields
        // a list; teamIndex is 0 for home and 1 for away.
        if (teamData.bookings != null) {
            matchStats.addAll(teamData.bookings.toMatchStats(teamIndex));
        }

        if (teamData.scorers != null && teamData.scorers.size() > 0) {
            for (Scorer s : teamData.scorers) {
                matchStats.add(s.toMatchStat(teamIndex));
            }
        }

        if (teamData.substitutions != null && teamData.substitutions.size() > 0) {
            for (Substitution s : teamData.substitutions) {
                matchStats.addAll(s.toMatchStats(teamIndex));
            }
        }

        showMatchStats(matchStats);
    }

    protected void initMatchDetails() {
        // Nothing happens unless there are exactly two team entries; index 0 is taken as home and
        // 1 as away.
        if (matchData.teamDataList.size() == 2) {
            homeTeamData = matchData.teamDataList.get(0);
            awayTeamData = matchData.teamDataList.get(1);

            matchStats.clear();
            addTeamStats(homeTeamData, 0);
            addTeamStats(awayTeamData, 1);

            showTeamHeaders();

            // Names come from matchData.teams when present; otherwise both team ids are loaded and
            // teamsObserver fills the names in while preMatch is null.
            if (matchData.teams != null) {
                showTeamNames();
            } else {
                TeamController.loadTeamsByIds(new Integer[]{homeTeamData.teamId, awayTeamData.teamId}, teamsObserver);
            }

            if (matchData.matchState == MatchState.Upcoming) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                // The stored league value picks the key set: 1, which is also the default, reads
                // the first competition and season keys, and any other value reads
                // competition2IdKey and season2IdKey.
                final int compId = preferences.getInt(preferences.getInt(Constants.currentLeagueKey, 1) == 1 ? Constants.competitionIdKey : Constants.competition2IdKey, -1);
                final int seasonId = preferences.getInt(preferences.getInt(Constants.currentLeagueKey, 1) == 1 ? Constants.seasonIdKey : Constants.season2IdKey, -1);

                // A missing preference gives -1 and skips the request; the null check keeps a
                // single subscription across repeated calls.
                if (compId >= 0 && seasonId >= 0 && preMatchSubscription == null) {
                    preMatchSubscription = PreMatchController.subscribePreMatch(compId, seasonId, matchData.matchInfo.matchId, preMatchObserver, false);
                }
            }

            showMatchDetails();
        }
    }

    public abstract void handlePlayerEvent(PlayerEvent playerEvent);

    public abstract void showTeamHeaders();

    protected abstract void showTeamDetails();

    protected abstract void showTeamNames();

    protected abstract void showMatchDetails();

    public abstract void showMatchStats(final List<MatchStat> matchStats);

    public abstract void clearLiveStats();

    public abstract void showLoading(final boolean show);

    public abstract void showNoPreviousMeetings();

    private final Observer<PreMatch> preMatchObserver = new AbstractObserver<PreMatch>() {
        @Override
        public void onNext(PreMatch preMatch) {
            handlePreMatch(preMatch);
        }

        @Override
        public void onError(final Throwable throwable) {
            // On a load error, only the loading indicator is hidden.
            showLoading(false);
        }

        public void handlePreMatch(PreMatch preMatch) {
            // check if fragment is still attached to activity
            if (getActivity() == null || isDetached()) {
                return;
            }

            // Storing preMatch before the team load switches teamsObserver to its teamsById
            // branch.
            MatchDetailsMetaboxBaseFragment.this.preMatch = preMatch;

            List<PreMatch.Match.PreviousMeeting> meetings = preMatch.match.previousMeetings;
            // Ids are collected in order with repeats kept; for example, three meetings each
            // listing two teams give six ids.
            if (meetings != null && meetings.size() > 0) {
                // Merge all the previous meetings into one team data list
                final List<PreMatch.Match.PreviousMeeting.TeamData> mergedTeamDataList = Lists.newArrayList();
                for (PreMatch.Match.PreviousMeeting meeting : meetings) {
                    mergedTeamDataList.addAll(meeting.teamData);
                }

                // Get the team ids for the team names
                final Integer[] teamIds = new Integer[mergedTeamDataList.size()];
                for (int i = 0; i < mergedTeamDataList.size(); ++i) {
                    teamIds[i] = mergedTeamDataList.get(i).teamId;
                }

                // Retrieve the team names
                TeamController.loadTeamsByIds(teamIds, teamsObserver);
            } else {
                // A missing or empty meeting list shows the no-previous-meetings state instead of
                // loading teams.
                showNoPreviousMeetings();
            }
        }
    };

}
