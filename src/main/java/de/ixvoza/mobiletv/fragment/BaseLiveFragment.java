/*
 * Drives a live match screen: a channel preview, the current match day of the selected league, the
 * matches running now and their live results, all shown through the abstract show methods.
 * loadConference fetches the channel, refreshes the preview, reads the competition and season ids
 * from preferences and subscribes to the match day. matchDayObserver indexes the matches by id and
 * subscribes to stream availability. streamInfoObserver attaches the stream data and posts
 * liveRefresher, which recomputes the running matches every 60 seconds and subscribes to their
 * results. Bus events are received between onAttach and onDetach.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.broadcast.ConnectivityReceiver;
import de.ixvoza.mobiletv.controller.ConferenceController;
import de.ixvoza.mobiletv.controller.LiveResultsController;
import de.ixvoza.mobiletv.controller.MatchDayController;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.controller.StreamAvailabilityController;
import de.ixvoza.mobiletv.event.AppEvent;
import de.ixvoza.mobiletv.event.ConferenceChannelUpdated;
import de.ixvoza.mobiletv.event.LiveResultUpdatedEvent;
import de.ixvoza.mobiletv.event.LiveStartRequest;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.StreamInfoUpdatedEvent;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.ConcurrentMatches;
import de.ixvoza.mobiletv.model.LiveResults;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchDay;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.MatchStreamInfo;
import de.ixvoza.mobiletv.model.MatchStreamInfos;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.Subscription;

public abstract class BaseLiveFragment extends Fragment {
    /**
     * When a reminder of type 1 is present, it is consumed once the stream info names its match.
     */
    protected ReminderEvent reminder;
    protected Channel channel;
    protected MatchData selectedMatch;
    /**
     * The map holds only matches with two teams, keyed by match id. It stays null until the first
     * match day arrives and is replaced on every match-day response, which is why the bus handlers
     * and live results assume it is loaded.
     */
    protected HashMap<Integer, MatchData> matchDataById;
    private Subscription matchDaySubscription;
    private Subscription liveResultsSubscription;
    private Subscription streamSubscription;
    /**
     * Positions follow the sorted match list, and -1 marks a match without two teams. The array
     * stays null until a match day loads, and onResume checks that before starting liveRefresher.
     */
    private Integer[] matchIds;
    private int competitionId;
    private int seasonId;
    private SubscriberObject subscriberObject;
    /**
     * One object is reused: every refresh clears and refills its list, then pushes it to
     * concurrentMatchesSubject.
     */
    private final ConcurrentMatches concurrentMatches = new ConcurrentMatches();
    private final List<Integer> liveMatchIds = Lists.newArrayList();
    /**
     * onCreate always overwrites this with the argument, and Bundle.getInt returns 0 when the key
     * is absent.
     */
    protected int selectedMatchId = -1;
    /**
     * While this is true, previewRefresher neither updates the preview nor reschedules itself.
     */
    private boolean playerStarted = false;

    /**
     * The selected match's stream preview takes priority over the channel preview. If neither
     * exists, showPreview receives null. Otherwise "&f=f12" is appended as an extra query
     * parameter, and the refresh repeats every 15 seconds.
     */
    protected final Runnable previewRefresher = new Runnable() {
        @Override
        public void run() {
            if (!playerStarted) {

                String preview = null;

                if (selectedMatch != null && selectedMatch.getMatchStreamInfo() != null) {
                    preview = selectedMatch.getMatchStreamInfo().previewUrl + "&f=f12";
                } else if (channel != null) {
                    preview = channel.previewImage + "&f=f12";
                }

                showPreview(preview);

                BaseApplication.mainHandler.removeCallbacks(previewRefresher);
                BaseApplication.mainHandler.postDelayed(previewRefresher, 15 * 1000);
            }
        }
    };

    /**
     * The refresh stops rescheduling itself once the fragment is no longer added, so the 60-second
     * loop ends with the fragment.
     */
    private final Runnable liveRefresher = new Runnable() {
        @Override
        public void run() {

            if (isAdded()) {
                concurrentMatches.matchDataList.clear();
                liveMatchIds.clear();

                // Walking matchIds keeps the sorted match-day order in the live list and in the
                // ids sent for live results.
                for (Integer matchId : matchIds) {

                    MatchData matchData = matchDataById.get(matchId);

                    // matches without two teams are stored as -1 and have no entry
                    if (matchData == null) {
                        continue;
                    }

                    // The state is recomputed on every pass, so a match enters the live list when
                    // it becomes Current and leaves it on a later pass.
                    matchData.updateState();

                    if (matchData.matchState == MatchState.Current) {
                        concurrentMatches.matchDataList.add(matchData);
                        liveMatchIds.add(matchId);
                    }
                }

                BaseApplication.concurrentMatchesSubject.onNext(concurrentMatches);
                // An exception from the bus post is swallowed, so the rest of the refresh still
                // runs.
                try {
                    BaseApplication.eventBus.post(TimeElapsedEvent.INSTANCE);
                } catch (Exception e) {
                }
                publishMatches();

                // Live results are requested only when at least one match is Current. The ids are
                // copied into an array because the controller takes Integer varargs.
                if (liveMatchIds.size() > 0) {

                    Integer[] liveMatchIdArray = new Integer[liveMatchIds.size()];
                    for (int i = 0; i < liveMatchIds.size(); i++) {
                        liveMatchIdArray[i] = liveMatchIds.get(i);
                    }

                    liveResultsSubscription = LiveResultsController.subscribeLiveResults(liveResultsObserver, competitionId, seasonId, liveMatchIdArray);
                }

                BaseApplication.mainHandler.removeCallbacks(liveRefresher);
                BaseApplication.mainHandler.postDelayed(liveRefresher, 60 * 1000);
            }
        }
    };

    private final Observer<LiveResults> liveResultsObserver = new AbstractObserver<LiveResults>() {
        @Override
        public void onNext(LiveResults liveResults) {
            handleLiveResults(liveResults);
        }

        public void handleLiveResults(LiveResults liveResults) {

            // A null result, or one with no match list, leaves every match unchanged.
            if (liveResults == null || liveResults.soccerDocument.matchDataList == null || liveResults.soccerDocument.matchDataList.size() <= 0) {
                return;
            }

            for (LiveResults.SoccerDocument.MatchData matchData : liveResults.soccerDocument.matchDataList) {

                // Each gameId must be a key of matchDataById; for any other id, get returns null
                // and this call throws.
                matchDataById.get(matchData.result.gameId).setLiveMatchData(matchData);

                try {
                    BaseApplication.eventBus.post(new LiveResultUpdatedEvent(matchData));
                } catch (Exception exception) {
                }
            }
        }
    };

    private final Observer<MatchDay> matchDayObserver = new AbstractObserver<MatchDay>() {
        @Override
        public void onNext(MatchDay matchDayResponse) {
            handleMatchDay(matchDayResponse);
        }

        @Override
        public void onError(Throwable e) {
            setState(UiState.ERROR);
        }

        public void handleMatchDay(MatchDay matchDayResponse) {

            if (matchDayResponse == null || matchDayResponse.soccerDocument == null) {
                return;
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);

            // The match day number is saved under the key of the active league: league 1, which is
            // the default, uses currentMatchDayKey, and any other league uses currentMatchDay2Key.
            // commit writes the value synchronously.
            sharedPreferences.edit().putInt((sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1) ? Constants.currentMatchDayKey : Constants.currentMatchDay2Key, matchDayResponse.soccerDocument.matchDay).commit();

            matchDataById = Maps.newHashMap();

            List<MatchData> matchDataList = sortMatches(matchDayResponse.soccerDocument.matchDataList);

            int listSize = matchDataList.size();

            matchIds = new Integer[listSize];

            for (int i = 0; i < listSize; i++) {

                MatchData matchData = matchDataList.get(i);

                // number is the match's position in the sorted list.
                matchData.number = i;

                // Example: if match 3 of 9 has only one team, matchIds[3] becomes -1 and it gets
                // no map entry. liveRefresher then skips it through its null check, and
                // publishMatches leaves it out.
                if (matchData.teamDataList.size() == 2) {
                    matchData.updateState();
                    matchDataById.put(matchData.matchInfo.matchId, matchData);
                    matchIds[i] = matchData.matchInfo.matchId;
                } else {
                    matchIds[i] = -1;
                }
            }

            showMatchDay(matchDataList, matchDayResponse.soccerDocument.matchDay);

            // Every id is sent for stream availability, including the -1 entries.
            if (matchIds.length > 0) {
                streamSubscription = StreamAvailabilityController.subscribeStreamAvailability(streamInfoObserver, competitionId, seasonId, false, matchIds);
            }

            // The success state is set after showMatchDay, so the subclass has filled its views
            // before they become visible.
            setState(UiState.SUCCESS);
        }
    };

    private final Observer<MatchStreamInfos> streamInfoObserver = new AbstractObserver<MatchStreamInfos>() {
        @Override
        public void onNext(MatchStreamInfos matchStreamInfos) {
            handleStreamInfos(matchStreamInfos);
        }

        public void handleStreamInfos(MatchStreamInfos matchStreamInfos) {

            List<MatchStreamInfo> matchStreamInfoList = matchStreamInfos.items;

            if (matchStreamInfoList == null || matchStreamInfoList.size() <= 0) {
                return;
            }

            // Clearing these here is safe because liveRefresher, posted below, rebuilds both
            // lists.
            concurrentMatches.matchDataList.clear();
            liveMatchIds.clear();

            for (MatchStreamInfo matchStreamInfo : matchStreamInfoList) {

                MatchData matchData = matchDataById.get(matchStreamInfo.matchId);

                // Info without a streamStart is ignored, so a match keeps any stream info it
                // already had.
                if (matchStreamInfo.streamStart != null) {
                    matchData.setMatchStreamInfo(matchStreamInfo);
                }
            }

            BaseApplication.eventBus.post(new StreamInfoUpdatedEvent());

            // Posting instead of calling lets liveRefresher run after this handler finishes on the
            // main thread, and this starts its 60-second cycle.
            BaseApplication.mainHandler.post(liveRefresher);

            // The matching match is played once. The reminder is then removed from the field, the
            // arguments and the activity intent, so a recreated fragment does not play it again.
            if (reminder != null && reminder.type == 1) {
                for (MatchStreamInfo matchStreamInfo : matchStreamInfoList) {
                    MatchData m = matchDataById.get(matchStreamInfo.matchId);
                    if (Integer.valueOf(reminder.objectId).equals(m.matchInfo.matchId)) {
                        BaseApplication.eventBus.post(new PlayRequestEvent(false, m, null));
                        reminder = null;
                        getArguments().remove(ReminderEvent.class.getName());
                        getActivity().getIntent().removeExtra(ReminderEvent.class.getName());
                        break;
                    }
                }
            }

            // subscribe() with no observer starts the reminder update and discards its results.
            ReminderController.updateStreamInfo(matchStreamInfoList).subscribe();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be set; getArguments returning null would throw on the next line.
        Bundle args = getArguments();

        reminder = args.getParcelable(ReminderEvent.class.getName());
        channel = (Channel) args.getSerializable(Channel.class.getName());
        selectedMatchId = args.getInt("SelectedMatchId");

        if (channel != null) {
            channel.isLive = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseApplication.mainHandler.post(previewRefresher);

        // liveRefresher iterates matchIds, so it is only started after a match day has loaded.
        if (matchIds != null) {
            BaseApplication.mainHandler.post(liveRefresher);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Both loops stop while the fragment is paused and are restarted by onResume.
        // Subscriptions stay open until onDestroy, so responses can still arrive while paused.
        BaseApplication.mainHandler.removeCallbacks(previewRefresher);

        BaseApplication.mainHandler.removeCallbacks(liveRefresher);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // One subscriber object is created and reused across attaches; it is unregistered in
        // onDetach.
        if (subscriberObject == null) {
            subscriberObject = new SubscriberObject();
        }

        BaseApplication.eventBus.register(subscriberObject);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (subscriberObject != null) {
            BaseApplication.eventBus.unregister(subscriberObject);
        }

        // The player fragment is removed when the fragment detaches. Any exception from the
        // commit, for example after the state is saved, is ignored.
        Fragment playerFragment = getFragmentManager().findFragmentByTag(Tags.playerTag);
        if (playerFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(playerFragment).commit();
            } catch (Exception e) {
            }
        }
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

        if (streamSubscription != null) {
            streamSubscription.unsubscribe();
        }
    }

    /**
     * Handles the bus events received while it is registered, from onAttach to onDetach.
     */
    private class SubscriberObject {

        @Subscribe
        public void onLiveStartRequest(LiveStartRequest event) {

            // This is a linear search over the loaded matches; matchDataById must already be set,
            // or the loop throws.
            for (MatchData matchData : matchDataById.values()) {
                if (matchData.matchInfo.matchId.equals(event.matchId)) {
                    BaseApplication.eventBus.post(new PlayRequestEvent(false, matchData, null));
                    break;
                }
            }
        }

        @Subscribe
        public void onAppEvent(AppEvent event) {

            if (event == AppEvent.StreamAvailable) {

                setStreamAvailable(true);
            } else if (event == AppEvent.ConnectivityChanged && ConnectivityReceiver.isNetworkConnected()) {

                // On reconnect, a new player is created with the old player's arguments and takes
                // its place under the same tag, so playback starts again.
                Fragment playerFragment = getFragmentManager().findFragmentByTag(Tags.playerTag);
                if (playerFragment != null) {

                    getFragmentManager().beginTransaction()
                            .replace(R.id.previewContainer, Fragment.instantiate(getActivity(), PlayerFragment.class.getName(), playerFragment.getArguments()), Tags.playerTag)
                            .commit();
                }

            }
        }

        @Subscribe
        public void onConferenceChannelUpdated(ConferenceChannelUpdated event) {

            channel = event.channel;

            showChannel(event.channel);
        }

        @Subscribe
        public void onPlayerEvent(PlayerEvent event) {

            // A started player stops the preview loop. A stop or an ExoPlayer error posts it
            // again, and the flag lets it resume rescheduling.
            if (event instanceof PlayerEvent.Started) {

                BaseApplication.mainHandler.removeCallbacks(previewRefresher);
                playerStarted = true;
            } else if (event instanceof PlayerEvent.Stopped || event instanceof PlayerEvent.ExoPlayerError) {

                BaseApplication.mainHandler.post(previewRefresher);
                playerStarted = false;
            }
        }
    }

    public void loadConference() {

        ConferenceController.subscribeConference(new AbstractObserver<Channel>() {
            @Override
            public void onNext(Channel channel) {
                handleChannel(channel);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

                // On error, a channel that is already held stays on screen; only without one is
                // the error state shown.
                if (BaseLiveFragment.this.channel != null) {
                    showChannel(BaseLiveFragment.this.channel);
                } else {
                    showChannel(null);
                    setState(UiState.ERROR);
                }
            }

            public void handleChannel(Channel ch) {
                channel = ch;

                // Running the preview directly shows the new channel's image immediately and
                // restarts the 15-second cycle.
                previewRefresher.run();

                showChannel(channel);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);

                // League 1, which is the default, reads the first pair of keys and any other
                // league reads the second pair. A missing id gives -1, and then no match day is
                // loaded.
                competitionId = sharedPreferences.getInt((sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1) ? Constants.competitionIdKey : Constants.competition2IdKey, -1);

                seasonId = sharedPreferences.getInt((sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1) ? Constants.seasonIdKey : Constants.season2IdKey, -1);

                if (competitionId >= 0 && seasonId >= 0) {
                    matchDaySubscription = MatchDayController.subscribeMatchDay(competitionId, seasonId, null, matchDayObserver, false);
                }
            }
        });
    }

    public enum UiState {

        LOADING, ERROR, SUCCESS
    }

    public abstract void setState(UiState uiState);

    public abstract void showChannel(@Nullable Channel channel);

    public abstract void showPreview(@Nullable String previewUrl);

    public abstract void showMatches(List<MatchData> matchDataList);

    public abstract void showMatchDay(List<MatchData> matchDataList, int matchDay);

    public abstract void setStreamAvailable(boolean available);

    /**
     * Only matches in matchDataById, those with two teams, are published, in the same order used
     * for the match day.
     */
    private void publishMatches() {

        showMatches(sortMatches(matchDataById.values()));
    }

    private List<MatchData> sortMatches(Collection<MatchData> matchDataCollection) {

        return Ordering.from(new Comparator<MatchData>() {
            @Override
            public int compare(MatchData lhs, MatchData rhs) {

                int rv;

                // Matches are ordered by state value first. Matches in the same state with equal
                // start times, when both have stream info, are ordered by the number in
                // streamChannel after its first two characters, so 3 sorts before 12 numerically.
                // If that number fails to parse, or in any other case, the start time decides.
                if (lhs.matchState.getValue() != rhs.matchState.getValue()) {
                    rv = Double.compare(lhs.matchState.getValue().intValue(), rhs.matchState.getValue().intValue());
                } else if (lhs.getDateFrom().getMillis() == rhs.getDateFrom().getMillis() && lhs.getMatchStreamInfo() != null && rhs.getMatchStreamInfo() != null) {

                    try {

                        int lhsChannelId = Integer.parseInt(lhs.getMatchStreamInfo().streamChannel.substring(2));
                        int rhsChannelId = Integer.parseInt(rhs.getMatchStreamInfo().streamChannel.substring(2));

                        rv = Double.compare(lhsChannelId, rhsChannelId);

                    } catch (Exception e) {
                        rv = lhs.getDateFrom().compareTo(rhs.getDateFrom());
                    }
                } else {
                    rv = lhs.getDateFrom().compareTo(rhs.getDateFrom());
                }

                return rv;
            }
        }).sortedCopy(matchDataCollection);
    }

    /**
     * Clicks are ignored unless the view is visible. A Current match plays its live stream. A
     * Passed match with a recap plays the recap, with true as the first flag. Anything else plays
     * the channel.
     */
    public void onPlayClicked(View v) {

        if (v.getVisibility() == View.VISIBLE) {

            if (selectedMatch != null && selectedMatch.matchState == MatchState.Current) {
                BaseApplication.eventBus.post(new PlayRequestEvent(false, selectedMatch, null));
            } else if (selectedMatch != null && selectedMatch.matchState == MatchState.Passed && selectedMatch.matchInfo.recapVideoAvailable) {
                BaseApplication.eventBus.post(new PlayRequestEvent(true, selectedMatch, null));
            } else {
                BaseApplication.eventBus.post(new PlayRequestEvent(false, null, channel));
            }
        }
    }
}
