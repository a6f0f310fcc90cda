/*
 * Tablet pane that lists the matches of one match day, optionally preceded by a conference channel
 * card. The presenter comes from the parent fragment, which must implement
 * TabletDetailPresenterProvider. At view creation the match day label is set from the
 * "selected-match-day" argument. onResume then asks the presenter to load content.
 * showChannelMatches builds the adapter; a later showMatches only refreshes that adapter. Taps on
 * the channel card and on match cells go back to the presenter's open methods.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby.mvp.MvpFragment;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.adapter.SkyBundesligaMatchListAdapter;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.SkyBundesligaClickListeners;
import de.ixvoza.mobiletv.skybungesliga.interfaces.TabletDetailPresenterProvider;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.MatchDayTabletDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.details.MatchDayTabletDetailView;

import java.util.List;

public class MatchDayTabletDetailFragment extends MvpFragment<MatchDayTabletDetailView, MatchDayTabletDetailPresenter>
        implements MatchDayTabletDetailView {

    @Bind(R.id.current_match_day)
    TextView currentMatchDay;

    @Bind(R.id.match_cells_list)
    RecyclerView matchCellList;

    /**
     * Null until showChannelMatches runs; showMatches does nothing while it is null.
     */
    SkyBundesligaMatchListAdapter matchListAdapter;

    /**
     * Forwards a tap on the conference channel card to the presenter with the tapped channel
     * model.
     */
    private SkyBundesligaClickListeners.OnConferenceChannelClickListener conferenceChannelListener = new SkyBundesligaClickListeners.OnConferenceChannelClickListener() {
        @Override
        public void onConferenceChannelClick(ConferenceChannelModel conferenceChannelModel) {
            getPresenter().openConferenceChannelDetail(conferenceChannelModel);
        }
    };

    /**
     * Forwards a tap on a match cell to the presenter with the tapped match.
     */
    private SkyBundesligaClickListeners.OnMatchCellClickListener matchCellListener = new SkyBundesligaClickListeners.OnMatchCellClickListener() {
        @Override
        public void onMatchClick(MatchModel match) {
            getPresenter().openMatchDetail(match);
        }
    };

    @NonNull
    @Override
    public MatchDayTabletDetailPresenter createPresenter() {
        return getDetailPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View matchDayDetailView = inflater.inflate(R.layout.fragment_matchday_tablet_detail, container, false);
        setupViews(matchDayDetailView);

        return matchDayDetailView;
    }

    private void setupViews(View view) {
        ButterKnife.bind(this,view);

        // A grid with span count 1 lays the cells out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        matchCellList.setLayoutManager(gridLayoutManager);

        Bundle args = getArguments();

        if (args != null) {
            // A missing key yields 0, so the label reads match day 0; with no arguments at all the
            // label is left as laid out.
            showMatchDay(args.getInt("selected-match-day", 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getPresenter().loadContent();
    }

    @NonNull
    public MatchDayTabletDetailPresenter getDetailPresenter() {
        return ((TabletDetailPresenterProvider) getParentFragment()).getMatchDayTabletDetailPresenter();
    }

    public void showMatchDay(int matchDay) {
        // The number is passed as a string argument to the spieltag resource, so matchDay 12
        // formats it with "12".
        currentMatchDay.setText(getString(R.string.spieltag, String.valueOf(matchDay)));
    }

    @Override
    public void showChannelMatches(ConferenceChannelModel conferenceChannelModel, List<MatchModel> matches) {
        // A fresh adapter is built on every call, replacing any earlier one along with its
        // matches.
        matchListAdapter = new SkyBundesligaMatchListAdapter(matches, conferenceChannelListener, matchCellListener, 1);
        matchListAdapter.setConferenceChannel(conferenceChannelModel);
        // The channel card is enabled only when a channel model is given; a null model means
        // matches only.
        matchListAdapter.setHasChannelCard(conferenceChannelModel != null);

        matchCellList.setAdapter(matchListAdapter);
    }

    @Override
    public void showMatches(List<MatchModel> matches) {
        // Before showChannelMatches has built an adapter, updates are ignored.
        if (matchListAdapter != null) {
            matchListAdapter.notifyChannelCardChanged();
            matchListAdapter.setMatches(matches);
            // The changed range starts at position 1 and spans matches.size() items, so 9 matches
            // mark positions 1 to 9; position 0 is outside this range.
            matchListAdapter.notifyItemRangeChanged(1, matches.size());
        }
    }
}
