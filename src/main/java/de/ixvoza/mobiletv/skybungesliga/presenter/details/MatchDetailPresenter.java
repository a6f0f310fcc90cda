/*
 * Shows the score and live statistics of one match, fetched from the match data source by league
 * and match id. The match comes from the constructor bundle and can be replaced by setMatch. It is
 * reloaded on each data update event while its state is Current. The presenter listens on the
 * shared bus only between attachView and detachView.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter.details;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.skybungesliga.data.model.LiveMatchStats;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.event.DataUpdateAvailableEvent;
import de.ixvoza.mobiletv.skybungesliga.view.details.MatchDetailView;

public class MatchDetailPresenter extends MvpBasePresenter<MatchDetailView> {

    private Bundle arguments;
    private int league;
    private MatchModel match;

    /**
     * The bundle must be non-null here; league defaults to 1.
     */
    public MatchDetailPresenter(Bundle arguments) {
        this.arguments = arguments;
        this.match = (MatchModel) arguments.getSerializable("detail-model");
        this.league = arguments.getInt("league", 1);
    }

    public void refresh() {
        loadStats(league);
    }

    public MatchDetailPresenter setArguments(Bundle arguments) {
        this.arguments = arguments;
        // Only the bundle is replaced; match and league keep their values, and the new bundle is
        // read only if match is null when loadStats runs.
        return this;
    }

    /**
     * League comes in as a parameter; refresh, setMatch and the update handler all pass the field.
     */
    public void loadStats(int league) {
        if (match == null) {
            match = (MatchModel) arguments.getSerializable("detail-model");
        }
        if (match != null) {
            LiveMatchStats stats = DataSourceProvider.getMatchDataSource().getLiveMatchStats(league, match.matchId);

            // Stats can be missing for a match, and then the view keeps what it last showed.
            if (isViewAttached() && stats != null) { // check for nullable
                getView().showScore(stats.homeScore, stats.awayScore);
                getView().showMatchStats(stats.stats, match.state);
            }
        }
    }

    @Override
    public void attachView(MatchDetailView view) {
        super.attachView(view);
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        BaseApplication.eventBus.unregister(this);
    }

    public void setMatch(MatchModel match) {
        this.match = match;
        // The view is used without an attach check, so this must be called while a view is
        // attached.
        getView().showMatch(this.match);
        loadStats(league);
    }

    @Subscribe
    public void onDataUpdateEvent(DataUpdateAvailableEvent event) {
        // Matches in any state other than Current ignore update events.
        if (match != null && match.state == MatchState.Current) {
            getView().showMatch(match);
            loadStats(league);
        }
    }
}
