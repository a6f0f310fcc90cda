/*
 * Backs one match-day page. A page-selected event schedules a fetch of the match day, and the
 * result is sorted by start time, indexed by match id and handed to the subclass through
 * showMatchData and displayMatchData. From the first list on, refreshRunnable runs every minute.
 * It re-evaluates match states, publishes the running matches to concurrentMatchesSubject and
 * subscribes live results for them. Stream availability is subscribed only when this page is the
 * stored current match day. matchDataById and matchIds are filled in setMatchData and read by the
 * refresh and by both result observers, so those only work after a non-null list has arrived.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.google.api.client.util.Maps;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.LiveResultsController;
import de.ixvoza.mobiletv.controller.MatchDayController;
import de.ixvoza.mobiletv.controller.StreamAvailabilityController;
import de.ixvoza.mobiletv.event.LiveResultUpdatedEvent;
import de.ixvoza.mobiletv.event.StreamInfoUpdatedEvent;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.event.ViewPagerPageSelectedEvent;
import de.ixvoza.mobiletv.model.ConcurrentMatches;
import de.ixvoza.mobiletv.model.LiveResults;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchDay;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.MatchStreamInfo;
import de.ixvoza.mobiletv.model.MatchStreamInfos;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscription;

abstract public class MatchDayContentBaseFragment extends Fragment {

    private int leagueId;
    private int seasonId;
    private int matchDayNumber;
    /**
     * When true, the fetch passes null as the match day instead of matchDayNumber.
     */
    private boolean isCurrentMatchDay;
    /**
     * Passed as the animate flag, so only the first display after creation animates.
     */
    private boolean initialLoad;
    private SharedPreferences preferences;
    private Subscription matchDaySubscription;
    private Subscription liveResultsSubscription;
    private Subscription streamAvailabilitySubscription;
    /**
     * Date-ordered in setMatchData, then replaced by refreshMatchData with a copy in MatchData's
     * natural order.
     */
    protected List<MatchData> matchDataList;
    /**
     * Keyed by matchInfo.matchId. A duplicate id replaces the earlier entry, while matchIds still
     * holds both.
     */
    private Map<Integer, MatchData> matchDataById;
    private final ConcurrentMatches concurrentMatches = new ConcurrentMatches();
    /**
     * Rebuilt from scratch by both refreshRunnable and streamInfoObserver, and then turned into
     * the id array for the live-results subscription.
     */
    private final List<Integer> currentMatchIds = Lists.newArrayList();
    /**
     * Same date order as matchDataList. Stays null until setMatchData receives a non-null list.
     */
    private Integer[] matchIds;
    private SubscriberObject subscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriber = new SubscriberObject();
        BaseApplication.eventBus.register(subscriber);
        // Without arguments the page number is 0.
        matchDayNumber = getArguments() == null ? 0 : getArguments().getInt("match_day_number", 0);
        isCurrentMatchDay = getArguments() != null && getArguments().getBoolean("currentMatchDay", false);
        preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        initialLoad = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (matchDaySubscription != null) {
            matchDaySubscription.unsubscribe();
        }
        if (liveResultsSubscription != null) {
            liveResultsSubscription.unsubscribe();
        }
        if (streamAvailabilitySubscription != null) {
            streamAvailabilitySubscription.unsubscribe();
        }
        try {
            if (subscriber != null) {
                BaseApplication.eventBus.unregister(subscriber);
            }
        } catch (final Exception ignored) {
        }
        // Drops pending fetch and refresh posts, so a destroyed fragment neither fetches nor keeps
        // rescheduling itself.
        BaseApplication.mainHandler.removeCallbacks(fetchMatchDayRunnable);
        BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
    }

    private void refreshMatchData() {
        // Sorts with MatchData's own comparison, which need not match the start-time order applied
        // in setMatchData.
        matchDataList = Ordering.natural().sortedCopy(matchDataById.values());
        displayMatchData(matchDataList, initialLoad);
        if (initialLoad) {
            initialLoad = false;
        }
    }

    private class SubscriberObject {
        @Subscribe
        public void onViewPagerPageSelectedEvent(final ViewPagerPageSelectedEvent event) {
            // Any page change removes the meta box child fragment, whichever page is selected.
            final Fragment phoneFragment = getChildFragmentManager().findFragmentByTag(Tags.matchDayMetaBoxTag);
            if (phoneFragment != null) {
                getChildFragmentManager().beginTransaction().remove(phoneFragment).commit();
            }

            // Positions are zero-based and day numbers one-based, so position 4 selects day 5.
            // Only the matching page fetches, after 600 ms. Every other page drops a pending fetch
            // and unsubscribes its match-day subscription.
            if (matchDayNumber == event.position + 1) {
                BaseApplication.mainHandler.postDelayed(fetchMatchDayRunnable, 600);
            } else {
                BaseApplication.mainHandler.removeCallbacks(fetchMatchDayRunnable);
                if (matchDaySubscription != null) {
                    matchDaySubscription.unsubscribe();
                }
            }
        }
    }

    private void setMatchData(final List<MatchData> matchData) {
        matchDataList = matchData;

        // The list is stored even when the fragment is detached. Only the indexing and the
        // subscriptions are skipped.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // A null list leaves the map, the ids and the refresh schedule untouched.
        if (matchDataList != null) {
            showProgress(true);
            matchDataById = Maps.newHashMap();
            matchIds = new Integer[matchDataList.size()];

            // Orders by getDateFrom. The sort is stable, so matches with equal start times keep
            // their incoming order.
            matchDataList = Ordering.from(new Comparator<MatchData>() {
                @Override
                public int compare(final MatchData lhs, final MatchData rhs) {
                    return lhs.getDateFrom().compareTo(rhs.getDateFrom());
                }
            }).sortedCopy(matchDataList);

            for (int i = 0; i < matchDataList.size(); i++) {
                final MatchData matchData1 = matchDataList.get(i);
                // Each match is flagged for match-day display and its state is computed before it
                // is indexed, so the first display already shows current states.
                matchData1.isMatchDayView = true;
                matchData1.updateState();
                matchDataById.put(matchData1.matchInfo.matchId, matchData1);
                matchIds[i] = matchData1.matchInfo.matchId;
            }

            // League key 1 reads currentMatchDayKey and any other value reads currentMatchDay2Key.
            // A missing value gives -1, which matches no page. For example, league 1 with a stored
            // 12 subscribes only on page 12.
            final int currentMatchDayKey = preferences.getInt(preferences.getInt(Constants.currentLeagueKey, 1) == 1 ? Constants.currentMatchDayKey : Constants.currentMatchDay2Key, -1);
            if (Objects.equal(currentMatchDayKey, matchDayNumber)) {
                streamAvailabilitySubscription = StreamAvailabilityController.subscribeStreamAvailability(streamInfoObserver, leagueId, seasonId, false, matchIds);
            }

            showMatchData(matchDataList);
            // From the first list on, the refresh reschedules itself.
            BaseApplication.mainHandler.post(refreshRunnable);
        }
    }

    abstract public void displayMatchData(final List<MatchData> matchDataList, final boolean animate);

    /**
     * Every matchId in the response is expected to be in matchDataById. Only entries with a
     * streamStart update their stream info, but every entry's state is checked for the running
     * list.
     */
    private final Observer<MatchStreamInfos> streamInfoObserver = new AbstractObserver<MatchStreamInfos>() {
        @Override
        public void onNext(final MatchStreamInfos streamInfos) {
            final List<MatchStreamInfo> items = streamInfos.items;

            // A null or empty response changes nothing and posts no events.
            if (items != null && items.size() > 0) {

                concurrentMatches.matchDataList.clear();
                currentMatchIds.clear();

                for (int i = 0; i < items.size(); i++) {
                    final MatchStreamInfo matchStreamInfo = items.get(i);
                    final MatchData matchData = matchDataById.get(matchStreamInfo.matchId);

                    if (matchStreamInfo.streamStart != null) {
                        matchData.setMatchStreamInfo(matchStreamInfo);
                    }

                    if (matchData.matchState == MatchState.Current) {
                        concurrentMatches.matchDataList.add(matchData);
                        currentMatchIds.add(matchData.matchInfo.matchId);
                    }
                }

                // Published even when no match is running, so listeners also learn that the
                // running list is now empty.
                BaseApplication.concurrentMatchesSubject.onNext(concurrentMatches);

                BaseApplication.eventBus.post(new StreamInfoUpdatedEvent());

                try {
                    BaseApplication.eventBus.post(TimeElapsedEvent.INSTANCE);
                } catch (final Exception ignored) {
                }

                // Live results are requested only for running matches. For example, two running
                // matches out of nine give a two-element id array.
                if (currentMatchIds.size() > 0) {
                    final Integer[] currentMatchesArr = new Integer[currentMatchIds.size()];
                    for (int i = 0; i < currentMatchIds.size(); i++) {
                        currentMatchesArr[i] = currentMatchIds.get(i);
                    }

                    liveResultsSubscription = LiveResultsController.subscribeLiveResults(liveResultsObserver, leagueId, seasonId, currentMatchesArr);
                }
            }
        }
    };

    abstract public void showMatchData(List<MatchData> matchData);

    abstract public void showProgress(boolean hide);

    /**
     * Runs 600 ms after the page is selected. It unregisters the bus subscriber first, so this
     * page ignores later page-selected events once a fetch has been attempted.
     */
    private final Runnable fetchMatchDayRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions from eventBus.unregister are ignored. onDestroy makes the same call, so it may run
            // twice.
            try {
                if (subscriber != null) {
                    BaseApplication.eventBus.unregister(subscriber);
                }
            } catch (final Exception ignored) {
            }

            // The fragment may have been detached during the delay.
            if (!isAdded()) {
                return;
            }

            final int currentLeagueKey = preferences.getInt(Constants.currentLeagueKey, 1);
            // League key 1 selects the first competition and season keys. A missing value gives
            // -1, and the fetch is skipped below.
            leagueId = preferences.getInt(currentLeagueKey == 1 ? Constants.competitionIdKey : Constants.competition2IdKey, -1);
            seasonId = preferences.getInt(currentLeagueKey == 1 ? Constants.seasonIdKey : Constants.season2IdKey, -1);

            if (leagueId >= 0 && seasonId >= 0) {
                matchDaySubscription = MatchDayController.subscribeMatchDay(leagueId, seasonId, isCurrentMatchDay ? null : matchDayNumber, matchDayObserver, false);
            }
        }
    };

    // Re-evaluates the match states, publishes the running matches and schedules itself again after one minute.
    protected final Runnable refreshRunnable = new Runnable() {
        // Posted only from setMatchData, so matchIds and matchDataById are filled by the time it
        // runs.
        @Override
        public void run() {
            if (!isAdded() || getActivity() == null) {
                return;
            }

            concurrentMatches.matchDataList.clear();
            currentMatchIds.clear();

            for (int i = 0; i < matchIds.length; i++) {
                final Integer matchId = matchIds[i];

                final MatchData matchData = matchDataById.get(matchId);
                // States are recomputed from the stored data on every tick. This is how a match
                // becomes running or finished without new data.
                matchData.updateState();

                if (matchData.matchState == MatchState.Current) {
                    concurrentMatches.matchDataList.add(matchData);
                    currentMatchIds.add(matchId);
                }
            }

            BaseApplication.concurrentMatchesSubject.onNext(concurrentMatches);

            try {
                BaseApplication.eventBus.post(TimeElapsedEvent.INSTANCE);
            } catch (final Exception ignored) {
            }

            // Runs after the state pass, so the displayed list reflects the states computed just
            // above.
            refreshMatchData();

            if (currentMatchIds.size() > 0) {
                final Integer[] currentMatchesArr = new Integer[currentMatchIds.size()];
                for (int i = 0; i < currentMatchIds.size(); i++) {
                    currentMatchesArr[i] = currentMatchIds.get(i);
                }

                liveResultsSubscription = LiveResultsController.subscribeLiveResults(liveResultsObserver, leagueId, seasonId, currentMatchesArr);
            }

            // Removing first keeps at most one refresh pending, even when setMatchData posts it
            // again.
            BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
            BaseApplication.mainHandler.postDelayed(refreshRunnable, 60000);
        }
    };

    private final Observer<MatchDay> matchDayObserver = new AbstractObserver<MatchDay>() {

        @Override
        public void onNext(final MatchDay matchDay) {
            // Each delivered match day replaces the whole list through setMatchData.
            setMatchData(matchDay.soccerDocument.matchDataList);
        }
    };

    private final Observer<LiveResults> liveResultsObserver = new AbstractObserver<LiveResults>() {

        @Override
        public void onNext(final LiveResults liveResults) {
            // A null or empty result list is ignored.
            if (liveResults.soccerDocument.matchDataList != null && liveResults.soccerDocument.matchDataList.size() > 0) {
                for (final LiveResults.SoccerDocument.MatchData result : liveResults.soccerDocument.matchDataList) {
                    // gameId is looked up as a match id. The result is applied to the stored match
                    // and then announced to other listeners.
                    matchDataById.get(result.result.gameId).setLiveMatchData(result);

                    try {
                        BaseApplication.eventBus.post(new LiveResultUpdatedEvent(result));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    };
}
