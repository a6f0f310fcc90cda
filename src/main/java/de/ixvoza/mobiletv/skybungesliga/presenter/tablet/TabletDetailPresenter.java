/*
 * Coordinates the tablet detail screen, which shows a preview, a detail fragment and a match day
 * panel side by side. The constructor fixes league, selected match day and the first model from
 * the bundle, and loadContent fills all three areas. Later changes arrive as
 * TabletDetailLoadContent events on the shared bus, such as those MatchDayTabletDetailPresenter
 * posts. onLoadContent swaps the model and re-initialises the view's presenters. It then either
 * refreshes preview and detail in place or calls replaceFragment, depending on whether the
 * upcoming state changes. The presenter listens only between attachView and detachView.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter.tablet;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.event.TabletDetailLoadContent;
import de.ixvoza.mobiletv.skybungesliga.fragment.details.ConferenceChannelDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.details.FutureMatchDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.details.MatchDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.tablet.TabletDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.view.TabletDetailView;

public class TabletDetailPresenter extends MvpBasePresenter<TabletDetailView> {

    private int detailType;
    private ConferenceChannelModel conferenceChannel;
    private MatchModel match;
    private int selectedMatchDay;
    private int league;

    public TabletDetailPresenter(Bundle args) {

        // detail type 1234 is a conference channel, 4567 a match
        detailType = args.getInt("detail-type", 4567);
        league = args.getInt("league", 1);

        DataSourceProvider.getMatchDataSource().setCurrentMatchDay(league);

        // Defaults to 1; it goes to the match day panel and into bundles for replaced fragments.
        selectedMatchDay = args.getInt("selected-match-day", 1);

        if (detailType == 1234) {
            conferenceChannel = (ConferenceChannelModel) args.getSerializable("detail-model");
        } else {
            match = (MatchModel) args.getSerializable("detail-model");
        }
    }

    public void loadContent() {
        if (isViewAttached()) {
            getView().showDetails(buildPreviewArgs());
            // The first load passes content_reload false, while event-driven reloads in
            // onLoadContent pass true.
            getView().showDetailsWithTitle(fragmentClassName(detailType), buildDetailArgs(false));
            getView().showChannelDetails(buildMatchDayArgs());
        }
    }

    @Override
    public void attachView(TabletDetailView view) {
        super.attachView(view);
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        BaseApplication.eventBus.unregister(this);
    }

    @Subscribe
    public void onLoadContent(TabletDetailLoadContent event) {
        // The old state and type are captured before the fields are overwritten, because the
        // branches below compare old with new.
        MatchState previousState = match == null ? null : match.state;
        int previousDetailType = detailType;
        Bundle args = event.getArgs();
        detailType = event.getDetailType();

        // The model's runtime type decides which field is set and the other is cleared, while
        // detailType is still taken from the event.
        if (args.getSerializable("detail-model") instanceof ConferenceChannelModel) {
            conferenceChannel = (ConferenceChannelModel) args.getSerializable("detail-model");
            match = null;
        } else {
            match = (MatchModel) args.getSerializable("detail-model");
            conferenceChannel = null;
        }


        // The event's bundle is completed in place. The detail type always comes from the event,
        // and league and match day keep any value the sender set, otherwise taking this
        // presenter's. Example: a bundle from openMatchDetail has neither key, so it gets this
        // presenter's league and selectedMatchDay.
        args.putInt("detail-type", detailType);
        args.putInt("league", args.getInt("league", league));
        args.putInt("selected-match-day", args.getInt("selected-match-day", selectedMatchDay));

        if (isViewAttached()) {
            ((TabletDetailFragment) getView()).initPresenters(args);
            // Leaving an upcoming match for a channel or a non-upcoming match rebuilds the layout.
            if (previousState == MatchState.Upcoming
                    && (detailType == 1234 || match.state != MatchState.Upcoming)) {
                replaceFragment();
            } else if (previousDetailType != 1234 && previousState == MatchState.Upcoming
                    || match == null || match.state != MatchState.Upcoming) {
                getView().showDetails(buildPreviewArgs());
                getView().showDetailsWithTitle(fragmentClassName(detailType), buildDetailArgs(true));
            } else {
                // Reached when the old model was not an upcoming match and the new one is.
                replaceFragment();
            }

        }
    }

    /**
     * Builds a fresh bundle from the fields, so league and match day are this presenter's values.
     * A channel goes to showMatchDetails and a match to showPlayerDetails.
     */
    private void replaceFragment() {
        Bundle args = new Bundle();
        args.putInt("league", league);
        args.putInt("selected-match-day", selectedMatchDay);

        if (detailType == 1234) {
            args.putSerializable("detail-model", conferenceChannel);
            args.putInt("detail-type", 1234);
            getView().showMatchDetails(args);
        } else {
            args.putSerializable("detail-model", match);
            args.putInt("detail-type", 4567);
            getView().showPlayerDetails(args);
        }
    }

    public Bundle buildPreviewArgs() {
        Bundle args = new Bundle();
        if (detailType == 1234) {
            args.putString("stream-preview-url", conferenceChannel.previewUrl);
            args.putInt("league", league);
        } else {
            args.putSerializable("detail-model", match);
            args.putInt("league", league);
        }
        return args;
    }

    /**
     * content_reload is false from loadContent and true from onLoadContent.
     */
    public Bundle buildDetailArgs(boolean contentReload) {
        Bundle args = new Bundle();
        args.putInt("league", league);
        args.putBoolean("content_reload", contentReload);
        args.putSerializable("detail-model", detailType == 1234 ?
                conferenceChannel : match);

        return args;
    }

    public Bundle buildMatchDayArgs() {
        Bundle args = new Bundle();
        args.putInt("selected-match-day", selectedMatchDay);
        args.putInt("league", league);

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
                // match must be set for type 4567; upcoming matches get the future-match fragment,
                // and unknown types fall back to MatchDetailFragment.
                className = match.state == MatchState.Upcoming ? FutureMatchDetailFragment.class.getName() :
                        MatchDetailFragment.class.getName();
                break;
            default:
                className = MatchDetailFragment.class.getName();
                break;
        }
        return className;
    }
}
