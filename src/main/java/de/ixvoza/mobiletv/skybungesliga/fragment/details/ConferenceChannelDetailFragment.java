/*
 * Shows one conference channel as read-only detail: its logo, current show title, start–end time
 * and description. The presenter is not built here but taken from the parent fragment, which must
 * implement DetailPresenterProvider. onCreateView inflates the layout and binds the fields, adding
 * extra bottom padding on tablets. onViewCreated then reads the serialized ConferenceChannelModel
 * from the arguments and writes it straight into the views. The presenter takes no part in filling
 * them.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.DetailPresenterProvider;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.ConferenceChannelDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.details.ConferenceChannelDetailView;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.Locale;


public class ConferenceChannelDetailFragment extends MvpFragment<ConferenceChannelDetailView, ConferenceChannelDetailPresenter> implements ConferenceChannelDetailView {

    @Bind(R.id.channel_logo)
    ImageView channelLogo;

    @Bind(R.id.show_title)
    TextView showTitle;

    @Bind(R.id.show_time_interval)
    TextView showTimeInterval;

    @Bind(R.id.show_description)
    TextView showDescription;

    @NonNull
    @Override
    public ConferenceChannelDetailPresenter createPresenter() {
        // Mosby calls this once to obtain the presenter; delegating to the parent lets the parent
        // own and share the presenter instance.
        return getDetailPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View conferenceChannelDetailView = inflater.inflate(R.layout.fragment_conference_detail, container, false);
        bindViews(conferenceChannelDetailView);

        return conferenceChannelDetailView;
    }

    private void bindViews(View view) {
        // Must run before any field access below, since the @Bind fields stay null until
        // ButterKnife fills them from this view.
        ButterKnife.bind(this, view);

        if (DimensionUtils.isTablet()) {
            // Only the bottom edge gets 20dp converted to pixels; the other edges are set to 0.
            showDescription.setPadding(0, 0, 0, DimensionUtils.dpToPx(20));
        }
    }

    @NonNull
    public ConferenceChannelDetailPresenter getDetailPresenter() {
        // Precondition: this fragment is nested inside a parent fragment that implements
        // DetailPresenterProvider, otherwise the cast fails.
        return ((DetailPresenterProvider) getParentFragment()).getConferenceChannelDetailPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        // Without arguments the views keep whatever the layout defines and nothing is loaded.
        if (args != null) {
            // The model is expected under the key "detail-model", the same key the other detail
            // fragments here read.
            ConferenceChannelModel channelModel = (ConferenceChannelModel) args.getSerializable("detail-model");
            showChannelDetails(channelModel);
        }
    }

    private void showChannelDetails(ConferenceChannelModel conferenceChannelModel) {
        // MemoryPolicy.NO_CACHE makes Picasso skip its memory cache lookup, so the logo is
        // requested again each time the detail is shown.
        BaseApplication.picassoInstance.load(conferenceChannelModel.logoUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(channelLogo);

        showTitle.setText(conferenceChannelModel.currentShowTitle);

        // The two formatted times are joined as "start - end" with a spaced hyphen between them.
        showTimeInterval.setText(String.format(Locale.getDefault(), "%s - %s",
                DateUtils.formatHourMinute(conferenceChannelModel.startTime),
                DateUtils.formatHourMinute(conferenceChannelModel.endTime)));

        showDescription.setText(conferenceChannelModel.showDescription);
    }
}
