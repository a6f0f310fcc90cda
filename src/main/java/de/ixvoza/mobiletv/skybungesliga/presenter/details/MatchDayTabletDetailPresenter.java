/*
 * Feeds the tablet match day panel with the league's conference channel and its matches. When the
 * user picks one, it turns the choice into a TabletDetailLoadContent event on the shared bus
 * carrying the selected model. It is registered on the bus only while a view is attached, so data
 * update events refresh the match list only in that window. loadContent is the only place league
 * is read from the arguments, so updates before it query league 0.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter.details;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.event.DataUpdateAvailableEvent;
import de.ixvoza.mobiletv.skybungesliga.event.TabletDetailLoadContent;
import de.ixvoza.mobiletv.skybungesliga.view.details.MatchDayTabletDetailView;

public class MatchDayTabletDetailPresenter extends MvpBasePresenter<MatchDayTabletDetailView> {
    private Bundle arguments;
    private int league;

    public MatchDayTabletDetailPresenter(Bundle arguments) {
        this.arguments = arguments;
    }

    public void loadContent() {
        if (isViewAttached()) {
            // League is read again on each call, so a bundle set through setArguments takes effect
            // on the next load.
            league = arguments.getInt("league", 1);
            getView().showChannelMatches(DataSourceProvider.getChannelDataSource().getConferenceChannel(league),
                    DataSourceProvider.getMatchDataSource().getMatches(league));
        }
    }

    public void openConferenceChannelDetail(ConferenceChannelModel conferenceChannel) {
        Bundle args = new Bundle();
        // The model goes under the detail-model key, which TabletDetailPresenter inspects when it
        // handles the event.
        args.putSerializable("detail-model", conferenceChannel);
        // 1234 is the conference channel detail type
        BaseApplication.eventBus.post(new TabletDetailLoadContent(1234, args));
    }

    public void openMatchDetail(MatchModel match) {
        Bundle args = new Bundle();
        args.putSerializable("detail-model", match);
        // 4567 is the match detail type
        BaseApplication.eventBus.post(new TabletDetailLoadContent(4567, args));
    }

    public MatchDayTabletDetailPresenter setArguments(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }

    @Override
    public void attachView(MatchDayTabletDetailView view) {
        super.attachView(view);
        // Registration follows super.attachView so handlers find the view set; detachView
        // unregisters, so no events reach a presenter without a view.
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        BaseApplication.eventBus.unregister(this);
    }


    @Subscribe
    public void onDataUpdateEvent(DataUpdateAvailableEvent event) {
        if (isViewAttached()) {
            // Only the match list is refreshed here; the conference channel shown by loadContent
            // is not reloaded.
            getView().showMatches(DataSourceProvider.getMatchDataSource().getMatches(league));
        }
    }
}
