/*
 * Hosts the pager of match-day tabs. onCreate requests the current match day, and the pager is
 * built either in its result callback or in onCreateView, depending on which happens last. Each
 * tab is a page fragment that gets its one-based match-day number and whether it is the current
 * day. On a page change the tablet title is updated, and 500 ms later a ViewPagerPageSelectedEvent
 * and a StopRequestEvent are posted. The page fragments use the first to decide which one fetches,
 * and the second also makes this fragment leave full screen. Full-screen commands from the bus
 * hide or restore the action bar, the tabs and extra views, and switch swiping off or on.
 */
package de.ixvoza.mobiletv.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.TabbedViewPagerAdapter;
import de.ixvoza.mobiletv.controller.MatchDayController;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.event.ViewPagerPageSelectedEvent;
import de.ixvoza.mobiletv.fragment.phone.MatchDayContentPhoneFragment;
import de.ixvoza.mobiletv.model.MatchDay;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.CustomViewPager;
import de.ixvoza.mobiletv.view.TabPageIndicator;

import rx.Subscription;

public final class MatchDayContentFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Zero-based pager position of the current match day. Match day 1 maps to index 0.
     */
    private int currentMatchDayIndex;
    /**
     * Set when the current day arrives, so onCreateView can build the pager when the result came
     * before the view.
     */
    private boolean matchDayLoaded;
    private Subscription matchDaySubscription;
    private TabbedViewPagerAdapter pagerAdapter;
    private CircularProgressView progressView;
    private CustomViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private View actionBarView;
    private View fullScreenHiddenViewA;
    private View fullScreenHiddenViewB;
    private View fullScreenHiddenViewC;

    @SuppressLint("NewApi")
    private void setupViewPager() {
        progressView.setVisibility(View.GONE);
        // The adapter gets the current index so it knows which tab is the current match day.
        pagerAdapter = new TabbedViewPagerAdapter(getActivity(), getChildFragmentManager(), currentMatchDayIndex);
        if (DimensionUtils.isTablet()) {
            ((MainActivity) getActivity()).getActionBarManager().setOnClickListener(this);
        }
        // One tab per match day of the season
        for (int i = 0; i < 34; i++) {
            final Bundle args = new Bundle();
            // Numbers are one-based, matching the position + 1 check in the page fragments.
            args.putInt("match_day_number", i + 1);
            // Exactly one tab is flagged as current, and that tab fetches with a null match day.
            args.putBoolean("currentMatchDay", currentMatchDayIndex == i);
            final String title = String.valueOf(i + 1);
            pagerAdapter.addTab(title + ". " + getString(R.string.matchday), DimensionUtils.isTablet() ? MatchDayContentPageFragment.class : MatchDayContentPhoneFragment.class, args);
        }

        viewPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side alive. Each one has its own bus subscriber, but only the
        // page whose number matches the selection fetches.
        viewPager.setOffscreenPageLimit(3);
        tabIndicator.setViewPagerDelay(viewPager);
        tabIndicator.setCurrentItem(currentMatchDayIndex);
        tabIndicator.setOnPageChangeListener(this);

        // onPageSelected is called directly for the initial tab, so the title and the delayed events happen
        // without a page change.
        onPageSelected(currentMatchDayIndex);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        final int currentLeagueKey = preferences.getInt(Constants.currentLeagueKey, 1);
        final int leagueId = preferences.getInt(currentLeagueKey == 1 ? Constants.competitionIdKey : Constants.competition2IdKey, -1);
        final int seasonId = preferences.getInt(currentLeagueKey == 1 ? Constants.seasonIdKey : Constants.season2IdKey, -1);

        if (leagueId >= 0 && seasonId >= 0) {
            // A null match day number requests the current match day, which only sets the initial
            // tab here.
            matchDaySubscription = MatchDayController.subscribeMatchDay(leagueId, seasonId, null, new AbstractObserver<MatchDay>() {
                @Override
                public void onNext(final MatchDay matchDay) {
                    // For example, match day 7 becomes pager index 6.
                    currentMatchDayIndex = matchDay.soccerDocument.matchDay - 1;
                    matchDayLoaded = true;
                    // Without a view the widgets do not exist yet, so the pager is built later in
                    // onCreateView.
                    if (getView() != null) {
                        setupViewPager();
                    }
                }
            }, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_matchday_content, container, false);

        progressView = (CircularProgressView) fragmentView.findViewById(net.norvezo.avo.avoandroid.R.id.progress);
        actionBarView = getActivity().findViewById(R.id.action_bar);

        viewPager = CustomViewPager.class.cast(fragmentView.findViewById(net.norvezo.avo.avoandroid.R.id.phone_view_pager));
        tabIndicator = (TabPageIndicator) fragmentView.findViewById(net.norvezo.avo.avoandroid.R.id.phone_tab_indicator);
        // Covers the case where the match day arrived before the view was created.
        if (matchDayLoaded) {
            setupViewPager();
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shows the action bar again in case full screen left it hidden when the view goes away.
        actionBarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (matchDaySubscription != null) {
            matchDaySubscription.unsubscribe();
        }
    }

    @Subscribe
    public void onPlayerCommand(final PlayerCommand command) {
        // The view checks ignore commands that arrive before onCreateView has set the widgets.
        if (command instanceof PlayerCommand.FullScreen && actionBarView != null && viewPager != null) {
            final boolean enable = PlayerCommand.FullScreen.class.cast(command).enabled;

            // Enabling full screen hides the bars and disables swiping. Disabling restores the
            // same views and turns swiping back on.
            if (enable) {
                actionBarView.setVisibility(View.GONE);
                viewPager.setTouchEnabled(false);
                tabIndicator.setVisibility(View.GONE);
                if (fullScreenHiddenViewB != null) {
                    fullScreenHiddenViewB.setVisibility(View.GONE);
                }
                if (fullScreenHiddenViewA != null) {
                    fullScreenHiddenViewA.setVisibility(View.GONE);
                }
                if (fullScreenHiddenViewC != null) {
                    fullScreenHiddenViewC.setVisibility(View.GONE);
                }
            } else {
                actionBarView.setVisibility(View.VISIBLE);
                viewPager.setTouchEnabled(true);
                tabIndicator.setVisibility(View.VISIBLE);
                if (fullScreenHiddenViewB != null) {
                    fullScreenHiddenViewB.setVisibility(View.VISIBLE);
                }
                if (fullScreenHiddenViewA != null) {
                    fullScreenHiddenViewA.setVisibility(View.VISIBLE);
                }
                if (fullScreenHiddenViewC != null) {
                    fullScreenHiddenViewC.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Subscribe
    public void onStopRequestEvent(final StopRequestEvent stopRequestEvent) {
        // Any stop request leaves full screen. Since onPageSelected posts one, every page change
        // ends full screen as well.
        onPlayerCommand(new PlayerCommand.FullScreen(false));
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Paired with eventBus.unregister in onDetach.
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    public void onClick(final View v) {
        // On tablets this is the action bar click listener, and it jumps back to the current match
        // day.
        if (currentMatchDayIndex != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(currentMatchDayIndex);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {

        // Only tablets set the title. The current day gets its own label and style, and other days
        // show their one-based number.
        if (DimensionUtils.isTablet()) {
            if (position == currentMatchDayIndex) {
                ((MainActivity) getActivity()).getActionBarManager().setTitle(getActivity().getString(R.string.current_matchday), getActivity().getResources().getColor(net.norvezo.avo.avoandroid.R.color.white), BaseApplication.currentMatchDayTitleStyle);
            } else {
                ((MainActivity) getActivity()).getActionBarManager().setTitle(getActivity().getString(R.string.matchday_number, String.valueOf(position + 1)), getActivity().getResources().getColor(net.norvezo.avo.avoandroid.R.color.white), BaseApplication.otherMatchDayTitleStyle);
            }
        }

        // The runnable keeps the selected position. With the page fragment's own 600 ms delay, a
        // fetch starts about 1.1 s after the selection.
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseApplication.eventBus.post(new ViewPagerPageSelectedEvent(position));
                BaseApplication.eventBus.post(new StopRequestEvent());
            }
        }, 500);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }
}
