package de.ixvoza.mobiletv.skybungesliga.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.adapter.SkyBundesligaMatchDaySelectorAdapter;
import de.ixvoza.mobiletv.skybungesliga.adapter.SkyBundesligaMatchListAdapter;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.fragment.phone.PhoneDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.tablet.TabletDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.interfaces.SkyBundesligaClickListeners;
import de.ixvoza.mobiletv.skybungesliga.presenter.MatchDayPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.MatchDayView;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.List;

/**
 * Shows the match cards of one league for the selected match day, with an expandable header
 * holding the match day picker.
 */
public class MatchDayFragment extends MvpFragment implements MatchDayView {

    /**
     * The expandable layout instance of this view
     */
    @Bind(R.id.expand_header)
    ExpandableLayout expandableLayout;

    /**
     * List of match cards for this view
     */
    @Bind(R.id.match_cards)
    RecyclerView matchCardList;

    /**
     * The dark layer on the expandable layout
     */
    @Bind(R.id.darklayer)
    View darkLayer;

    /**
     * The progress bar of the match card list
     */
    @Bind(R.id.loading)
    CircularProgressView loading;

    @Bind(R.id.error)
    LinearLayout error;

    @Bind(R.id.reload)
    Button reload;

    /**
     * The recycler view to display the match day selector table in the header
     */
    private RecyclerView matchDayContentList;

    /**
     * The match day picker adapter
     */
    private SkyBundesligaMatchDaySelectorAdapter daySelectorAdapter;

    /**
     * The header expander arrow image to rotate on expand
     */
    private ImageView arrowImage;

    /**
     * The header title text
     */
    private TextView headerTitle;

    /**
     * The match list adapter for the match cards
     */
    private SkyBundesligaMatchListAdapter matchListAdapter;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return getMatchDayPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bundesliga_matchday, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    private void setupViews(View rootView) {
        ButterKnife.bind(this, rootView);
        ViewGroup headerRelativeLayout = expandableLayout.getHeaderLayout();
        ViewGroup contentRelativeLayout = expandableLayout.getContentLayout();


        arrowImage = (ImageView) headerRelativeLayout.findViewById(R.id.arrow_image);
        headerTitle = (TextView) headerRelativeLayout.findViewById(R.id.header_title);

        // Match cards are laid out four per row on tablets and two per row on phones.
        int columns = DimensionUtils.isTablet() ? 4 : 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columns);
        matchCardList.setLayoutManager(gridLayoutManager);
        // Set the view pool size of the viewpool to 0
        matchCardList.getRecycledViewPool().setMaxRecycledViews(0, 0);


        matchDayContentList = (RecyclerView) contentRelativeLayout.findViewById(R.id.matchday_grid);
        // The picker shows twelve match days per row on tablets and eight on phones.
        int numberOfGridMatchDays = DimensionUtils.isTablet() ? 12 : 8;
        GridLayoutManager matchDayLayoutManager = new GridLayoutManager(getActivity(), numberOfGridMatchDays);
        matchDayContentList.setLayoutManager(matchDayLayoutManager);

        // Clicking the header goes through expandHeader or collapseHeader, so the arrow and dark
        // layer stay in step with the layout.
        headerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandableLayout.isOpened()) {
                    collapseHeader();
                } else {
                    expandHeader();
                }
            }
        });
    }

    @NonNull
    public MatchDayPresenter getMatchDayPresenter() {
        // Missing arguments and a missing "bl-league" key both fall back to league 1, and a new
        // presenter is built on every call.
        Bundle args = getArguments();
        int leagueId = 1;
        if (args != null) {
            leagueId = args.getInt("bl-league", 1);
        }
        return new MatchDayPresenter(leagueId);
    }

    /**
     * A rotated arrow and a visible dark layer mark the expanded state; collapseHeader undoes both
     * in reverse order, so change the two together.
     */
    private void expandHeader() {
        arrowImage.setRotation(180f);
        expandableLayout.show();
        darkLayer.setVisibility(View.VISIBLE);
    }

    private void collapseHeader() {
        darkLayer.setVisibility(View.GONE);
        expandableLayout.hide();
        arrowImage.setRotation(0f);
    }

    /**
     * Tapping the dimmed area only ever collapses the header, never expands it.
     */
    @OnClick(R.id.darklayer)
    public void clickOnDarkLayer() {
        if (expandableLayout.isOpened()) {
            collapseHeader();
        }
    }

    /**
     * Highlight and header title are updated before the presenter is asked for the new day, so the
     * header already shows that day.
     */
    private SkyBundesligaMatchDaySelectorAdapter.OnMatchDaySelectListener onMatchDaySelectListener = new SkyBundesligaMatchDaySelectorAdapter.OnMatchDaySelectListener() {
        @Override
        public void onMatchDaySelected(int matchDay) {
            daySelectorAdapter.setSelectedMatchDay(matchDay);
            headerTitle.setText(getContext().getString(R.string.title_matchday, String.valueOf(matchDay)));
            ((MatchDayPresenter) getPresenter()).selectMatchDay(matchDay);

        }
    };

    /**
     * Showing a variant of the list which is either for channel or day list
     *
     * @param channelModel           the channel card being displayed when available
     * @param withConferenceChannels defines if there is some conference channel event showing/hiding it
     * @param matches                the matches to be displayed combined with a possible channel card
     */
    @Override
    public void showFilteredChannelMatches(@Nullable ConferenceChannelModel channelModel,
                                           boolean withConferenceChannels, @NonNull List<MatchModel> matches) {

        matchCardList.scrollToPosition(0);


        // The adapter is created once and then reused; a RecyclerView inflated again in
        // onCreateView starts without an adapter, so it is reattached.
        if (matchListAdapter == null) {
            matchListAdapter = new SkyBundesligaMatchListAdapter(matches, conferenceChannelClickListener, matchCellClickListener, -1);
            matchCardList.setAdapter(matchListAdapter);
        } else {
            matchListAdapter.setMatches(matches);
            matchListAdapter.notifyDataSetChanged();
            if (matchCardList.getAdapter() == null) {
                matchCardList.setAdapter(matchListAdapter);
            }
        }

        // now that our match list data is fresh, set channel card according to what we get passed
        matchListAdapter.setHasChannelCard(withConferenceChannels);
        matchListAdapter.setConferenceChannel(channelModel);

        // collapse header all the time when data changes
        collapseHeader();

        // hide the progress and show the match list
        loading.setVisibility(View.GONE);
        matchCardList.setVisibility(View.VISIBLE);
        // check if a match reminder was passed in the arguments
        if (getArguments().containsKey(ReminderEvent.class.getName()) &&
                getArguments().getParcelable(ReminderEvent.class.getName()) != null) {
            // simulate a match click for this special match

            ReminderEvent reminderEvent = getArguments().getParcelable(ReminderEvent.class.getName());
            // find match
            for (MatchModel matchModel : matches) {
                // Only the first match with the reminder's id is opened, and only then is the
                // reminder removed from the arguments; a list without that match keeps the
                // reminder for the next update.
                if (matchModel.matchId == Integer.valueOf(reminderEvent.objectId)) {
                    matchCellClickListener.onMatchClick(matchModel);
                    getArguments().remove(ReminderEvent.class.getName());
                    break;
                }
            }
        }
    }

    private SkyBundesligaClickListeners.OnConferenceChannelClickListener conferenceChannelClickListener =
            new SkyBundesligaClickListeners.OnConferenceChannelClickListener() {
                @Override
                public void onConferenceChannelClick(ConferenceChannelModel conferenceChannelModel) {

                    Fragment conferenceFragment = getActivity().getSupportFragmentManager().findFragmentByTag(Tags.floatingPlayerTag);
                    String fragmentClassName = DimensionUtils.isTablet() ? TabletDetailFragment.class.getName() : PhoneDetailFragment.class.getName();

                    // The player is left open only if the floating fragment has this device's
                    // detail class and a "detail-type" of 1234; a missing key reads 4567 and never
                    // matches. Phones then collapse that player and tablets do nothing, otherwise
                    // the overlay is closed and the conference detail opened.
                    if (conferenceFragment != null && conferenceFragment.getClass().getName().equals(fragmentClassName) && conferenceFragment.getArguments() != null &&
                            conferenceFragment.getArguments().getInt("detail-type", 4567) == 1234) {
                        if (!DimensionUtils.isTablet()) {
                            ((PhoneDetailFragment) conferenceFragment).collapsePlayer();
                        }
                    } else {
                        // close an open overlay fragment
                        ((MainActivity) getActivity()).closeOverlayFragment();
                        ((MatchDayPresenter) getPresenter()).openConferenceChannelDetail(conferenceChannelModel);
                    }
                }
            };

    /**
     * The match cell click listener
     */
    private SkyBundesligaClickListeners.OnMatchCellClickListener matchCellClickListener =
            new SkyBundesligaClickListeners.OnMatchCellClickListener() {
                @Override
                public void onMatchClick(MatchModel matchModel) {
                    // Open overlays are closed for every match that is not Upcoming; an upcoming
                    // match opens its detail with any overlay left as it is.
                    if (matchModel.state != MatchState.Upcoming) {
                        // close an open overlay fragment
                        ((MainActivity) getActivity()).closeOverlayFragment();
                    }
                    ((MatchDayPresenter) getPresenter()).openMatchDetail(matchModel);
                }
            };

    /**
     * With an existing adapter only its data is swapped, so the header collapse, the loading state
     * and the reminder check of showFilteredChannelMatches are skipped. Without one it falls back
     * there with withConferenceChannels set to true.
     */
    @Override
    public void showChannelMatches(@Nullable ConferenceChannelModel channelModel,
                                   @NonNull List<MatchModel> matches) {

        // check if we can use the adapter notify feature
        if (matchListAdapter != null) {
            // DATA CHANGED for other items
            matchListAdapter.setMatches(matches);
            // A null channelModel also clears the channel card flag, and then the channel card is
            // not notified.
            matchListAdapter.setHasChannelCard(channelModel != null);
            // channelCardChanged
            if (channelModel != null) {
                matchListAdapter.notifyChannelCardChanged();
            }

            // DATA CHANGED for other items
            matchListAdapter.notifyDataSetChanged();
        } else {
            // just re-use our existing filter method
            showFilteredChannelMatches(channelModel, true, matches);
        }
    }

    /**
     * Error panel and list are hidden so that only the spinner is visible.
     */
    @Override
    public void showLoading() {
        error.setVisibility(View.GONE);
        matchCardList.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the spinner this reveals the error panel with its reload button; a successful
     * load shows the list in showFilteredChannelMatches instead.
     */
    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * A new picker adapter is built on each call. The highlight and header title follow
     * selectedMatchDay, while matchDayCount and currentMatchDay are only handed to the
     * constructor.
     */
    @Override
    public void showMatchCounts(int currentMatchDay, int matchDayCount, int selectedMatchDay) {

        daySelectorAdapter = new SkyBundesligaMatchDaySelectorAdapter(matchDayCount, currentMatchDay, onMatchDaySelectListener);
        daySelectorAdapter.setSelectedMatchDay(selectedMatchDay);
        matchDayContentList.setAdapter(daySelectorAdapter);

        // and write the new title into the header text view
        headerTitle.setText(getContext().getString(R.string.title_matchday, String.valueOf(selectedMatchDay)));
    }

    @OnClick(R.id.reload)
    public void reloadMatchList() {
        ((MatchDayPresenter) getPresenter()).reloadSelectedMatchDay();
    }

    /**
     * Runs after every view creation, so initial data is requested again each time the view is
     * rebuilt, not once per fragment.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ((MatchDayPresenter)getPresenter()).loadInitialData();
    }
}
