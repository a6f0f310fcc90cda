/*
 * Phone detail screen that stacks a player fragment above a content fragment inside a
 * FloatingPlayerLayout. onCreateView inflates the layout and binds views, registers on the event
 * bus and builds the sub-presenters from the arguments. It hides the player for upcoming matches
 * and sizes the content area once layout is known. onActivityCreated then has the
 * PhoneDetailPresenter show content, which reaches this view through showDetails and
 * showDetailsWithTitle. Bus commands switch between full-screen and normal player sizes. The
 * floating-layout callbacks toggle BaseApplication.offlineMode, the action-bar state and the
 * minimize button's alpha. Bus registration in setupView is paired with unregistration in
 * onDestroyView.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.phone;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.DetailPresenterProvider;
import de.ixvoza.mobiletv.skybungesliga.presenter.PlayerDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.ConferenceChannelDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.FutureMatchDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.MatchDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.phone.PhoneDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.PhoneDetailView;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.FloatingPlayerLayout;
import de.ixvoza.mobiletv.widget.VideoView;

public class PhoneDetailFragment extends MvpFragment<PhoneDetailView, PhoneDetailPresenter>
        implements DetailPresenterProvider, PhoneDetailView, FloatingPlayerLayout.FloatingPlayerEvent
{

    /**
     * Filled by ButterKnife.bind in setupView; they are null until onCreateView has run.
     */
    @Bind(R.id.phone_detail_root) LinearLayout root;
    @Bind(R.id.status_bar_placeholder) View statusBarPlaceholder;
    @Bind(R.id.phone_detail_content) FloatingPlayerLayout content;
    @Bind(R.id.detail_player_container) FrameLayout playerContainer;
    @Bind(R.id.detail_content_container) FrameLayout contentContainer;


    /**
     * Created in initPresenters: detail type 1234 yields the conference and player presenters, any
     * other type the match, future-match and player presenters, so the getters below return null
     * for the presenters not built.
     */
    private MatchDetailPresenter matchPresenter;
    private FutureMatchDetailPresenter futureMatchPresenter;
    private ConferenceChannelDetailPresenter conferencePresenter;
    private PlayerDetailPresenter playerPresenter;


    @Override
    @NonNull public PhoneDetailPresenter createPresenter()
    {
        return createPhoneDetailPresenter();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.f_phone_detail, container, false);
        setupView(result);
        return result;
    }


    /**
     * Hands the fragment arguments straight to the presenter, so what it receives is whatever was
     * set with setArguments.
     */
    @NonNull public PhoneDetailPresenter createPhoneDetailPresenter()
    {
        return new PhoneDetailPresenter(getArguments());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the bound views and the sub-presenters already exist
        // when the content is shown.
        getPresenter().showContent();
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Resets the flag that onExpanded sets to true, so leaving the screen while expanded does
        // not leave offline mode on; action-bar state 0 matches what onExpanded sets.
        BaseApplication.offlineMode = false;

        ((MainActivity) getActivity()).getActionBarManager().setState(0);
        BaseApplication.eventBus.unregister(this);
    }


    /**
     * Replace the fragment into the player container.
     * The bundle is only used if not null.
     *
     * @param model  bundle for the fragment
     */
    @Override
    public void showDetails(Bundle model)
    {
        // The class name doubles as the transaction tag, which is how onExpanded and onCollapsed
        // find this player fragment again.
        replaceFragment(R.id.detail_player_container, PhonePlayerFragment.class.getName(), model);
    }


    /**
     * Replace the fragment into the detail container.
     * The bundle is only used if not null.
     *
     * @param fragmentClassName class name of the fragment, also used as its tag
     * @param model  bundle for the fragment
     */
    @Override
    public void showDetailsWithTitle(String fragmentClassName, Bundle model)
    {
        replaceFragment(R.id.detail_content_container, fragmentClassName, model);
    }


    private void setupView(View view)
    {
        // Binding must come first because every following line reads the bound fields.
        ButterKnife.bind(this, view);
        BaseApplication.eventBus.register(this);
        content.setFloatingPlayerEvent(this);
        // The placeholder is exactly as tall as the status bar, so the content starts below it;
        // onSlide and full-screen mode later fade or hide it.
        statusBarPlaceholder.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.getStatusBarHeight()));

        // initPresenters reads the bundle without a null check, so the arguments must be set
        // before this runs.
        initPresenters(getArguments());

        // For a match still in the Upcoming state there is nothing to play, so the player
        // container is removed from layout and the floating layout is told to hide the player.
        if (getArguments() != null && getArguments().getSerializable("detail-model") instanceof MatchModel)
        {
            final MatchModel match = (MatchModel) getArguments().getSerializable("detail-model");
            if (match != null && match.state == MatchState.Upcoming)
            {
                playerContainer.setVisibility(View.GONE);
                content.setHidePlayer(true);
            }
        }

        setupContentResize();
    }


    private void setupContentResize()
    {
        View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Waits until the content has a laid-out bottom edge and the player a real height.
                // It then sets content height = screen height − player height − status bar height,
                // for example 1920 − 607 − 72 = 1241, and removes itself so the size is set only
                // once. The cast requires contentContainer's parent to be a RelativeLayout.
                if (bottom > 0 && playerContainer.getHeight() > 0)
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            contentContainer.getLayoutParams();
                    params.height = DimensionUtils.getScreenHeight(getActivity()) -
                            playerContainer.getHeight() - Common.getStatusBarHeight();
                    contentContainer.setLayoutParams(params);
                    contentContainer.removeOnLayoutChangeListener(this);
                }
            }
        };
        contentContainer.addOnLayoutChangeListener(layoutListener);
    }


    private void replaceFragment(@IdRes int container, String tag, Bundle model)
    {
        // A null model falls back to this fragment's own arguments. commitAllowingStateLoss lets
        // the replace happen even after state was saved, at the risk of the transaction being
        // dropped on restore.
        Fragment fragment = Fragment.instantiate(getContext(), tag, model == null ? getArguments() : model);
        getChildFragmentManager().beginTransaction().replace(container, fragment, tag).commitAllowingStateLoss();
    }


    @Override
    public MatchDetailPresenter getMatchDetailPresenter()
    {
        return matchPresenter;
    }


    @Override
    public FutureMatchDetailPresenter getFutureMatchDetailPresenter()
    {
        return futureMatchPresenter;
    }


    @Override
    public ConferenceChannelDetailPresenter getConferenceChannelDetailPresenter()
    {
        return conferencePresenter;
    }


    @Override
    public PlayerDetailPresenter getPlayerDetailPresenter()
    {
        return playerPresenter;
    }


    /**
     * Creates the presenters needed for the given detail type.
     *
     * @param bundle src bundle
     */
    public void initPresenters(Bundle bundle)
    {
        // detail type 1234 is the conference channel
        if (bundle.getInt("detail-type") == 1234)
        {
            conferencePresenter = new ConferenceChannelDetailPresenter();
        } else
        {
            matchPresenter = new MatchDetailPresenter(bundle);
            futureMatchPresenter = new FutureMatchDetailPresenter(bundle);
        }
        // The player presenter is built for every detail type.
        playerPresenter = new PlayerDetailPresenter(bundle);
    }


    @Override
    public void setMatch(MatchModel match)
    {
        // Ignored for conference details, where no match presenter exists.
        if (matchPresenter != null)
            matchPresenter.setMatch(match);
    }


    @Subscribe
    public void onPlayerCommand(PlayerCommand command)
    {
        // Full screen enlarges the player to fill its parent and hides the content, the action bar
        // and the status-bar placeholder. Leaving it restores a width-based player size and shows
        // them again.
        if (command instanceof PlayerCommand.FullScreen)
        {
            if (PlayerCommand.FullScreen.class.cast(command).enabled)
            {
                RelativeLayout.LayoutParams playerParams =
                        (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
                playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerContainer.setLayoutParams(playerParams);
                contentContainer.setVisibility(View.GONE);

                // hide action bar and status bar in full screen
                getActivity().findViewById(R.id.action_bar).setVisibility(View.GONE);
                statusBarPlaceholder.setVisibility(View.GONE);
            } else
            {
                RelativeLayout.LayoutParams playerParams =
                        (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
                playerParams.width = DimensionUtils.getScreenWidth(getActivity());
                // For example, a 1080 px wide screen gives a player height of (int) (1080 ×
                // 0.5625) = 607.
                playerParams.height = (int) (playerParams.width * 0.5625f); // 16:9
                playerContainer.setLayoutParams(playerParams);
                contentContainer.setVisibility(View.VISIBLE);

                // show action bar unless an upcoming match is shown, and the status bar
                if (getArguments().getInt("detail-type") == 1234 ||
                        ((MatchModel) getArguments().getSerializable("detail-model")).state != MatchState
                                .Upcoming)
                    getActivity().findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
                else
                    getActivity().findViewById(R.id.action_bar).setVisibility(View.GONE);
                statusBarPlaceholder.setVisibility(View.VISIBLE);
            }
        } else if (command instanceof PlayerCommand.Minimize)
        {
            // Minimize is posted by PhonePlayerFragment.minimize and is answered by expanding the
            // floating layout.
            content.expand();
        }
    }


    @Subscribe
    public void onPlayerEvent(PlayerEvent event)
    {
        if (content != null)
        {
            // The VideoView is looked up inside content, which holds the child player fragment's
            // views. Started gives it to the floating layout and Stopped clears it.
            if (event instanceof PlayerEvent.Started)
                content.setVideoView((VideoView) content.findViewById(R.id.video_view));
            else if (event instanceof PlayerEvent.Stopped)
                content.setVideoView(null);
        }
    }


    public void collapsePlayer()
    {
        content.collapse();
    }


    // region FloatingPlayerEvent

    @Override public void onSnapped()
    {
        ((MainActivity) getActivity()).closeOverlayFragment();
    }


    @Override public void onExpanded()
    {
        // Mirrors onCollapsed: expanded turns offline mode on, sets action-bar state 0 and fades
        // the minimize button out over 150 ms. Collapsed reverses all three with false, state 1
        // and alpha 1. The activity and the player fragment are null-checked because the callback
        // can arrive when either is absent.
        BaseApplication.offlineMode = true;

        if (getActivity() != null && ((MainActivity) getActivity()).getActionBarManager() != null)
            ((MainActivity) getActivity()).getActionBarManager().setState(0);

        Fragment fragment = getChildFragmentManager().findFragmentByTag(PhonePlayerFragment.class.getName());
        if (fragment != null)
            ((PhonePlayerFragment) fragment).getMinimizeButton().animate().alpha(0).setDuration
                    (150).start();
    }


    @Override public void onCollapsed()
    {
        BaseApplication.offlineMode = false;

        if (getActivity() != null && ((MainActivity) getActivity()).getActionBarManager() != null)
            ((MainActivity) getActivity()).getActionBarManager().setState(1);

        Fragment fragment = getChildFragmentManager().findFragmentByTag(PhonePlayerFragment.class.getName());
        if (fragment != null)
            ((PhonePlayerFragment) fragment).getMinimizeButton().animate().alpha(1).setDuration
                    (150).start();
    }


    @Override public void onSlide(float val)
    {
        // val runs from 0 to 1, so the placeholder fades from fully visible to invisible; for
        // example, val 0.25 gives alpha 0.75.
        statusBarPlaceholder.setAlpha(1 - val);
    }

    // endregion
}
