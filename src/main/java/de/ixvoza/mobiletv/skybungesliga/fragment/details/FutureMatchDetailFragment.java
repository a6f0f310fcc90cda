/*
 * Shows an upcoming match. A header holds the match data and a reminder toggle, a ListView holds
 * previous meetings between the teams, and the venue text is added as a list footer. The presenter
 * comes from the parent DetailPresenterProvider. onResume asks it to load, and the results come
 * back through showPreviousMeetings, showVenue and setReminderEnabled. On tablets the header is
 * inflated separately and added as a list header so it scrolls with the list. On phones the fixed
 * header from the layout is used. While the view exists, the activity's action_bar view is hidden;
 * onDestroyView shows it again.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.TextAlignment;
import com.hannesdorfmann.mosby.mvp.MvpFragment;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.adapter.details.MeetingsListAdapter;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.PreviousMeetingModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.DetailPresenterProvider;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.FutureMatchDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.details.FutureMatchDetailView;
import de.ixvoza.mobiletv.skybungesliga.viewholder.details.FutureMatchDetailHeaderHolder;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.List;

public class FutureMatchDetailFragment extends MvpFragment<FutureMatchDetailView, FutureMatchDetailPresenter> implements FutureMatchDetailView {

    @Bind(R.id.match_header)
    LinearLayout matchHeader;

    @Bind(R.id.match_stats_list)
    ListView meetingsList;

    @Bind(R.id.back)
    ImageView back;

    /**
     * Wraps whichever header was chosen in setupViews; setReminderEnabled and the argument model
     * both go through it.
     */
    private FutureMatchDetailHeaderHolder headerHolder;

    /**
     * Inflated without a parent and kept detached until showVenue adds it to the list as a footer.
     */
    private DocumentView descriptionView;

    /**
     * The header holder reports reminder taps here, and they go on to the presenter's
     * toggleReminder.
     */
    private OnReminderClickListener reminderListener = new OnReminderClickListener() {
        @Override
        public void onReminderClick() {
            getPresenter().toggleReminder();
        }
    };

    @NonNull
    @Override
    public FutureMatchDetailPresenter createPresenter() {
        return getDetailPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View futureMatchView = inflater.inflate(R.layout.fragment_match_detail, container, false);
        setupViews(futureMatchView, inflater);

        return futureMatchView;
    }

    private void setupViews(View view, LayoutInflater inflater) {
        ButterKnife.bind(this, view);

        // Passing a null parent with attach false leaves the view free, so it can later be handed
        // to addFooterView.
        descriptionView = (DocumentView) inflater.inflate(R.layout.item_future_match_venue, null, false);
        descriptionView.setCacheConfig(DocumentView.CacheConfig.NO_CACHE);

        // Tablet: the in-layout header is hidden and replaced by a list header, so header and
        // meetings scroll together.
        if (DimensionUtils.isTablet()) {
            matchHeader.setVisibility(View.GONE);

            LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.header_future_match, null, false);
            headerHolder = new FutureMatchDetailHeaderHolder(headerView, reminderListener);

            // The header is added here, before showPreviousMeetings sets any adapter on the list.
            meetingsList.addHeaderView(headerView);
        } else {
            headerHolder = new FutureMatchDetailHeaderHolder(matchHeader, reminderListener);
        }

        if (getArguments() != null) {
            MatchModel match = (MatchModel) getArguments().getSerializable("detail-model");
            // The header is filled from the argument model right away, before the presenter's load
            // has delivered anything.
            headerHolder.bindMatch(match);
        }

        // Hidden for the lifetime of this view; onDestroyView makes it visible again.
        getActivity().findViewById(com.hannesdorfmann.mosby.mvp.R.id.action_bar).setVisibility(View.GONE);
        // The back arrow is shown only on phones.
        back.setVisibility(DimensionUtils.isTablet() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().findViewById(com.hannesdorfmann.mosby.mvp.R.id.action_bar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the data is reloaded each time the fragment comes back to the
        // foreground.
        getPresenter().load();
    }

    @NonNull
    public FutureMatchDetailPresenter getDetailPresenter() {
        return ((DetailPresenterProvider) getParentFragment()).getFutureMatchDetailPresenter();
    }

    @Override
    public void showPreviousMeetings(List<PreviousMeetingModel> previousMeetings) {
        // Each call builds a new adapter that replaces the previous one.
        meetingsList.setAdapter(new MeetingsListAdapter(previousMeetings));
    }

    @Override
    public void showVenue(String venue) {
        // A null or empty venue falls back to the no_venue_defined string, centred; otherwise the
        // venue is parsed as HTML.
        if (!TextUtils.isEmpty(venue)) {
            descriptionView.setText(Html.fromHtml(venue));

            if (DimensionUtils.isTablet()) {
                descriptionView.setPadding(0, 0, 0, DimensionUtils.dpToPx(20));
            }
        } else {
            descriptionView.setText(getString(R.string.no_venue_defined));
            descriptionView.getDocumentLayoutParams().setTextAlignment(TextAlignment.CENTER);
        }

        // The footer is added after its text is set, whichever branch ran.
        meetingsList.addFooterView(descriptionView);
    }

    @Override
    public void setReminderEnabled(boolean enabled) {
        headerHolder.setReminderState(enabled);
    }

    @OnClick(R.id.back)
    public void back() {
        // Routes through the activity's back handling, the same path the system back key takes.
        getActivity().onBackPressed();
    }
}
