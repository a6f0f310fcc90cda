/*
 * Shows a match's header with teams and score, above a list of match statistics. The presenter
 * comes from the parent DetailPresenterProvider. setupViews binds the views and sizes the list to
 * the height left below a 16:9 area. It places the header in the list on tablets or keeps it fixed
 * on phones, then shows the match from the arguments. onResume calls the presenter's refresh, and
 * updates return through showMatchStats, showScore and showMatch. The current MatchModel is kept
 * in a field so score updates can change it and rebind the header.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby.mvp.MvpFragment;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.MatchStatsAdapter;
import de.ixvoza.mobiletv.model.MatchStat;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.DetailPresenterProvider;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.MatchDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.details.MatchDetailView;
import de.ixvoza.mobiletv.skybungesliga.viewholder.details.MatchDetailHeaderHolder;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.List;

public class MatchDetailFragment extends MvpFragment<MatchDetailView, MatchDetailPresenter> implements MatchDetailView {

    @Bind(R.id.match_header)
    LinearLayout matchStatsHeader;

    @Bind(R.id.match_stats_list)
    ListView matchStatsList;

    /**
     * Bound either to the fixed layout header or to a header added to the list, depending on the
     * device.
     */
    MatchDetailHeaderHolder headerHolder;
    /**
     * Created on the first showMatchStats call and reused after that.
     */
    MatchStatsAdapter statsAdapter;

    /**
     * Set from the arguments or by showMatch; showScore writes into it, so it must be set before
     * scores arrive.
     */
    MatchModel match;

    @NonNull
    @Override
    public MatchDetailPresenter createPresenter() {
        return getDetailPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View matchDetailView = inflater.inflate(R.layout.fragment_match_detail, container, false);
        setupViews(matchDetailView, inflater);

        return matchDetailView;
    }

    @Override
    public void onResume() {
        super.onResume();

        getPresenter().refresh();
    }

    private void setupViews(View view, LayoutInflater inflater) {
        ButterKnife.bind(this, view);

        View.OnLayoutChangeListener onLayoutChangeListener =  new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // bottom is 0 until the list has been laid out, so no size is computed before
                // then.
                if (bottom > 0) {
                    // The list takes the screen height left below a 16:9 area spanning 60% of the screen width
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) matchStatsList.getLayoutParams();
                    // Example: width 1280 gives 1280 × 0.6 = 768, × 9 = 6912, cast to int and
                    // divided by 16 = 432; with height 800 and a 24px status bar the list gets 800
                    // − 432 − 24 = 344.
                    int videoHeight = (int) ((DimensionUtils.getScreenWidth(getActivity()) * 0.6f) * 9) / 16;
                    int listHeight = DimensionUtils.getScreenHeight(getActivity()) - videoHeight - Common.getStatusBarHeight();
                    // Setting layout params requests another layout, which fires this listener
                    // again. Updating only on a change stops that from repeating.
                    if (params.height != listHeight) {
                        params.height = listHeight;
                        matchStatsList.setLayoutParams(params);
                    }
                }
            }
        };

        matchStatsList.addOnLayoutChangeListener(onLayoutChangeListener);

        // Tablet: the fixed header is hidden and a header inflated from header_future_match is
        // added to the list so it scrolls with the stats.
        if (DimensionUtils.isTablet()) {
            matchStatsHeader.setVisibility(View.GONE);

            LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.header_future_match, null, false);
            headerHolder = new MatchDetailHeaderHolder(headerView);

            matchStatsList.addHeaderView(headerView);
        } else {
            headerHolder = new MatchDetailHeaderHolder(matchStatsHeader);
        }

        // With arguments, the match is shown at once through the same path the presenter uses
        // later.
        if (getArguments() != null) {
            match = (MatchModel) getArguments().getSerializable("detail-model");
            showMatch(match);
        }
    }

    @NonNull
    public MatchDetailPresenter getDetailPresenter() {
        return ((DetailPresenterProvider) getParentFragment()).getMatchDetailPresenter();
    }

    @Override
    public void showMatchStats(List<MatchStat> stats, MatchState state) {
        if (statsAdapter == null) {
            // The content_reload flag is read from the arguments and is false when there are none
            // or the key is absent.
            statsAdapter = new MatchStatsAdapter(stats, state, getArguments() != null && getArguments().getBoolean("content_reload"));
            matchStatsList.setAdapter(statsAdapter);
        } else {
            // Later calls update the existing adapter instead of resetting the list.
            statsAdapter.updateStats(stats, state);
        }
    }

    @Override
    public void showScore(int homeTeamScore, int awayTeamScore) {
        // The held model is changed in place and the whole header is rebound from it.
        match.homeScore = homeTeamScore;
        match.guestScore = awayTeamScore;

        headerHolder.bindMatch(match);
    }

    @Override
    public void showMatch(MatchModel match) {
        // Replaces the held model, so later showScore calls update this new instance.
        this.match = match;
        headerHolder.bindMatch(match);
    }
}
