/*
 * Decides what the phone detail screen shows from a bundle's detail type. Type 1234 is a
 * conference channel looked up for the league, and the default 4567 is a match taken from the
 * bundle. showContent picks the detail fragment class, giving upcoming matches
 * FutureMatchDetailFragment, and builds one bundle for the detail fragment and one for the
 * preview. While attached, the presenter listens on the bus for match switch commands and hands
 * the new match to the view, which must implement DetailPresenterProvider.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter.phone;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.event.SwitchMatchCommand;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.fragment.details.ConferenceChannelDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.details.FutureMatchDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.details.MatchDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.interfaces.DetailPresenterProvider;
import de.ixvoza.mobiletv.skybungesliga.view.PhoneDetailView;

/**
 * Presenter that manages the phone detail screen containing details either for a livestream or a live/upcoming match.
 */
public class PhoneDetailPresenter extends MvpBasePresenter<PhoneDetailView> {

    private ConferenceChannelModel conferenceChannel;
    private MatchModel match;
    private int detailType;
    private int league;

    /**
     * Constructor of PhoneDetailPresenter.
     *
     * @param args the data and arguments used in the views
     */
    public PhoneDetailPresenter(Bundle args) {

        // detail type 1234 is a conference channel, 4567 a match
        detailType = args.getInt("detail-type", 4567);
        // Defaults to 1 and is copied into the bundles built below.
        league = args.getInt("league", 1);

        // Runs for both detail types, before either model is read.
        DataSourceProvider.getMatchDataSource().setCurrentMatchDay(league);

        if (detailType == 1234) {
            // For a channel the model is looked up by league, and any detail-model entry in the
            // bundle is ignored.
            conferenceChannel = DataSourceProvider.getChannelDataSource().getConferenceChannel(league);
        } else {
            match = (MatchModel) args.getSerializable("detail-model");
            // For a match the bundle must hold a MatchModel, since its matchId is read at once.
            DataSourceProvider.getMatchDataSource().refreshMatchDay(match.matchId);
        }
    }

    /**
     * Displays the detail fragment and preview fragment.
     */
    public void showContent() {
        if (isViewAttached()) {
            // The detail fragment is shown before the preview; both bundles are built from the
            // fields fixed in the constructor.
            getView().showDetailsWithTitle(fragmentClassName(detailType), buildFragmentArgs());
            getView().showDetails(buildPreviewArgs());
        }
    }

    public Bundle buildPreviewArgs() {
        Bundle args = new Bundle();

        if (detailType == 1234) {
            // A channel preview gets a stream URL and the league, while a match preview gets only
            // the model.
            args.putString("stream-preview-url", conferenceChannel.previewUrl);
            args.putInt("league", league);
        } else {
            args.putSerializable("detail-model", match);
        }

        return args;
    }

    public Bundle buildFragmentArgs() {
        Bundle args = new Bundle();
        args.putInt("league", league);
        // Only the model for the current detailType is stored, because the other field stays null.
        args.putSerializable("detail-model",
                detailType == 1234 ? conferenceChannel : match);
        return args;
    }


    /**
     * Provide the class name of a corresponding fragment for the detail type.
     *
     * @param detailType the detail type
     * @return the resulting fragment classname
     */
    private String fragmentClassName(int detailType) {
        String className;
        switch (detailType) {
            case 1234:
                className = ConferenceChannelDetailFragment.class.getName();
                break;
            case 4567:
                // Example: type 4567 with state Upcoming gives FutureMatchDetailFragment, and any
                // other state gives MatchDetailFragment; match must be non-null here.
                className = match.state == MatchState.Upcoming ? FutureMatchDetailFragment.class.getName() :
                        MatchDetailFragment.class.getName();
                break;
            default:
                // Unknown types fall back to the match detail fragment.
                className = MatchDetailFragment.class.getName();
                break;
        }
        return className;
    }

    @Override
    public void attachView(PhoneDetailView view) {
        super.attachView(view);
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        BaseApplication.eventBus.unregister(this);
    }

    @Subscribe
    public void onOSDChannelSwitchEvent(SwitchMatchCommand event) {
        if (isViewAttached()) {
            // The match is re-read from the data source by the id in the command, and only while a
            // view is attached.
            MatchModel newMatch = DataSourceProvider.getMatchDataSource().getMatch(event.matchData.matchInfo.matchId);
            ((DetailPresenterProvider) getView()).setMatch(newMatch);
        }
    }
}
