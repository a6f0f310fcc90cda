/*
 * Drives one league's matchday screen. It reads stored competition and season ids, asks
 * MatchDayController for the current matchday, then loads the selected matchday's matches,
 * fetching the conference channel first when that day is the current one. Loads run on the io
 * scheduler and reach the view on the main thread, and only while the view is attached. The
 * matchday fields and the cached channel are shared by these callbacks, by reattachment (which
 * reloads once loadInitialData has run) and by DataUpdateAvailableEvent from the event bus. The
 * open methods build detail arguments and swap in a fragment.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.MatchDayController;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.MatchDay;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.skybungesliga.SkyBundesligaPageController;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.event.DataUpdateAvailableEvent;
import de.ixvoza.mobiletv.skybungesliga.fragment.phone.PhoneDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.tablet.TabletDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.view.MatchDayView;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MatchDayPresenter extends MvpBasePresenter<MatchDayView> {
    private int league;
    /**
     * Stays -1 until a MatchDay result arrives. It is compared with selectedMatchDay to decide
     * whether the conference channel is loaded and whether updates refresh the list.
     */
    private int currentMatchDay = -1;
    /**
     * Holds -1 until the user picks a day or the first MatchDay result fills it. Once set, later
     * results keep it, so a reload after reattach shows the same day.
     */
    private int selectedMatchDay = -1;
    /**
     * Last conference channel received; onDataUpdate reuses it instead of fetching it again.
     */
    private ConferenceChannelModel conferenceChannel;
    /**
     * Set by the first loadInitialData. After that, the method does nothing and attachView reloads
     * instead.
     */
    private boolean loaded = false;

    public MatchDayPresenter(int league) {
        this.league = league;
    }

    public void loadInitialData() {
        if (isViewAttached() && !loaded) {
            getView().showLoading();
            loadSavedMatchDay();
            loaded = true;
        }
    }

    /**
     * Records the choice and shows loading before fetching. Example: with currentMatchDay 12,
     * selecting 12 loads the conference channel and then the matches, while selecting 10 loads the
     * matches with a null channel.
     */
    public void selectMatchDay(int number) {
        if (isViewAttached()) {
            selectedMatchDay = number;
            getView().showLoading();
            if (currentMatchDay == number) {
                loadConferenceChannel(number, false);
            } else {
                loadMatches(null, number, false);
            }
        }
    }

    /**
     * Each emitted channel triggers a matches load that carries it. On error the matches still
     * load without a channel, so the list does not depend on the channel request.
     */
    private void loadConferenceChannel(final int matchDay, final boolean unfiltered) {
        DataSourceProvider.getChannelDataSource().getConferenceChannels(league)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractObserver<ConferenceChannelModel>() {
                    @Override
                    public void onNext(ConferenceChannelModel channelModel) {
                        conferenceChannel = channelModel;
                        loadMatches(channelModel, matchDay, unfiltered);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadMatches(null, matchDay, unfiltered);
                    }
                });
    }

    /**
     * The conferenceChannel parameter shadows the field, so the model passed in, which may be
     * null, is what reaches the view.
     */
    private void loadMatches(final ConferenceChannelModel conferenceChannel, int matchDay, final boolean unfiltered) {
        DataSourceProvider.getMatchDataSource().observeMatches(league, matchDay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractObserver<List<MatchModel>>() {
                    @Override
                    public void onNext(List<MatchModel> matches) {
                        if (isViewAttached()) {
                            if (unfiltered) {
                                getView().showChannelMatches(conferenceChannel, matches);
                            } else {
                                // The flag is computed from the fields when the list arrives, so
                                // it reflects the selection at delivery time rather than the
                                // requested matchDay.
                                getView().showFilteredChannelMatches(conferenceChannel, currentMatchDay == selectedMatchDay, matches);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                    }
                });
    }

    public void reloadSelectedMatchDay() {
        selectMatchDay(selectedMatchDay);
    }

    private void loadSavedMatchDay() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        // League 1 reads the first key pair and any other league reads the second. A missing entry
        // reads as -1, and then the check below requests nothing and currentMatchDay stays
        // unchanged.
        int competitionId = preferences.getInt(league == 1 ? Constants.competitionIdKey : Constants.competition2IdKey, -1);
        int seasonId = preferences.getInt(league == 1 ? Constants.seasonIdKey : Constants.season2IdKey, -1);

        if (competitionId >= 0 && seasonId >= 0) {
            MatchDayController.subscribeMatchDay(competitionId, seasonId, null, new AbstractObserver<MatchDay>() {
                @Override
                public void onNext(MatchDay result) {
                    currentMatchDay = result.soccerDocument.matchDay;
                    if (selectedMatchDay == -1) {
                        selectedMatchDay = currentMatchDay;
                    }
                    if (isViewAttached()) {
                        getView().showMatchCounts(currentMatchDay, 34, selectedMatchDay);
                        // On a first load selectedMatchDay was just defaulted to currentMatchDay,
                        // so this path fetches the conference channel before the matches.
                        selectMatchDay(selectedMatchDay);
                    }
                }
            }, false);
        }
    }

    public void openConferenceChannelDetail(ConferenceChannelModel channel) {
        // Opens the conference channel detail in the content container under the floating player
        // tag, choosing the tablet or phone detail fragment by screen size. A
        // SkippedInitializationException is only logged.
        try {
            Bundle args = new Bundle();
            args.putInt("league", league);
            args.putSerializable("detail-model", channel);
            // Differs from the 4567 that openMatchDetail stores under the same key, alongside a
            // different model type.
            args.putInt("detail-type", 1234);
            args.putInt("selected-match-day", selectedMatchDay);
            SkyBundesligaPageController.replaceFragment(R.id.content, DimensionUtils.isTablet() ? TabletDetailFragment.class.getName() : PhoneDetailFragment.class.getName(), args, Tags.floatingPlayerTag);
        } catch (SkyBundesligaPageController.SkippedInitializationException e) {
            e.printStackTrace();
        }
    }

    public void openMatchDetail(MatchModel model) {
        try {
            Bundle args = new Bundle();
            args.putSerializable("detail-model", model);
            args.putInt("league", league);
            args.putInt("detail-type", 4567);
            args.putInt("selected-match-day", selectedMatchDay);
            String fragmentName = DimensionUtils.isTablet() ? TabletDetailFragment.class.getName() : PhoneDetailFragment.class.getName();
            // Upcoming matches open in the upcomingMatchesFragment container under blDetailTag;
            // every other state opens in the content container under the floating player tag.
            SkyBundesligaPageController.replaceFragment(model.state == MatchState.Upcoming ? R.id.upcomingMatchesFragment : R.id.content, fragmentName, args, model.state == MatchState.Upcoming ? Tags.blDetailTag : Tags.floatingPlayerTag);
        } catch (SkyBundesligaPageController.SkippedInitializationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    public void attachView(MatchDayView view) {
        // On a reattach after loadInitialData has run, the saved matchday is fetched again; a
        // first attach leaves loading to loadInitialData. The bus registration here is undone in
        // detachView.
        super.attachView(view);
        if (isViewAttached() && loaded) {
            getView().showLoading();
            loadSavedMatchDay();
        }
        BaseApplication.eventBus.register(this);
    }

    @Subscribe
    public void onDataUpdate(DataUpdateAvailableEvent ev) {
        if (currentMatchDay == selectedMatchDay) {
            loadMatches(conferenceChannel, currentMatchDay, true);
        }
    }
}
