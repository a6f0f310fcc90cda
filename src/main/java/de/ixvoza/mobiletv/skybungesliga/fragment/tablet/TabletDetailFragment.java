/*
 * Hosts the tablet detail screen: a player area, a details pane below it and a match list to its
 * right, all inside a FloatingPlayerLayout that can be dragged and collapsed. onCreateView
 * inflates the layout, binds views, registers on the event bus, sizes the player at 60% of screen
 * width in 16:9 and builds the sub-presenters from the fragment arguments. onActivityCreated then
 * asks the TabletDetailPresenter to load content, and that presenter calls back into the show
 * methods to place child fragments. Child presenters handed out by the provider getters get fresh
 * arguments from the main presenter on each call, while full-screen and player events from the bus
 * resize or hide the panes.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.tablet;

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
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.SkyBundesligaPageController;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.fragment.details.MatchDayTabletDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.interfaces.TabletDetailPresenterProvider;
import de.ixvoza.mobiletv.skybungesliga.presenter.PlayerDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.ConferenceChannelDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.FutureMatchDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.MatchDayTabletDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.MatchDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.tablet.TabletDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.TabletDetailView;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.FloatingPlayerLayout;
import de.ixvoza.mobiletv.widget.VideoView;

public class TabletDetailFragment extends MvpFragment<TabletDetailView, TabletDetailPresenter>
    implements TabletDetailPresenterProvider, TabletDetailView,
    FloatingPlayerLayout.FloatingPlayerEvent {
  /**
   * Floating container for the whole screen; this fragment receives its drag callbacks onSnapped,
   * onExpanded, onCollapsed and onSlide.
   */
  @Bind(R.id.floating_player_layout) FloatingPlayerLayout content;
  @Bind(R.id.details) public FrameLayout details;
  @Bind(R.id.match_list) public FrameLayout matchList;
  @Bind(R.id.player_container) public FrameLayout playerContainer;
  @Bind(R.id.status_bar_placeholder) View statusBarPlaceholder;

  /**
   * Player size in pixels, computed in setupView and reused by applyFullScreenLayout whenever full
   * screen is left.
   */
  private int playerWidth, playerHeight;

  /**
   * Built by initPresenters: for detail-type 1234 the conference, match-day and player presenters
   * exist; for any other type the match, future-match, match-day and player presenters exist.
   */
  private MatchDetailPresenter matchDetailPresenter;
  private FutureMatchDetailPresenter futureMatchDetailPresenter;
  private MatchDayTabletDetailPresenter matchDayTabletDetailPresenter;
  private ConferenceChannelDetailPresenter conferenceChannelDetailPresenter;
  private PlayerDetailPresenter playerDetailPresenter;

  /**
   * Delegates to createTabletPresenter, which builds the presenter from the fragment arguments.
   */
  @NonNull @Override public TabletDetailPresenter createPresenter() {
    return createTabletPresenter();
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tablet_fragment, container, false);
    setupView(view);
    return view;
  }

  /**
   * playerWidth and playerHeight are already set at this point because setupView ran in
   * onCreateView, so the normal pane sizes can be applied.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    applyFullScreenLayout(false);
  }

  private void setupView(View view) {
    // Registration here, paired with the unregister in onDestroyView, lets the @Subscribe methods
    // receive player commands and events while the view exists.
    BaseApplication.eventBus.register(this);
    // Binding has to come before any use of content, statusBarPlaceholder, details or
    // playerContainer below.
    ButterKnife.bind(this, view);
    content.setFloatingPlayerEvent(this);
    // Drag enabling and locking come from the same isDraggable test, so the two always agree.
    content.setEnableDrag(isDraggable());
    content.setLocked(!isDraggable());
    // The placeholder reserves the status bar height at the top; onSlide later fades it.
    statusBarPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.getStatusBarHeight()));

    // Example: a 2048 px wide screen gives playerWidth 1228 (1228.8 truncated) and playerHeight
    // 1228*9/16 = 690 with integer division.
    playerWidth = (int) ((float) Common.getScreenWidth() * 0.6f);
    playerHeight = playerWidth * 9 / 16;

    // The listener is attached before the first layout pass so it can size details once
    // playerContainer has a real height.
    setupDetailsLayout();
    // Presenters are built here, before onActivityCreated triggers loadContent, so the provider
    // getters have instances to return.
    initPresenters(getArguments());
  }


  /**
   * True when arguments exist and detail-type is 1234, or when detail-type is 4567 (also the
   * default when the key is missing) and the match model is not Upcoming; && binds tighter than
   * ||, so the state check applies only to the 4567 case.
   */
  private boolean isDraggable() {
    return getArguments() != null && (getArguments().getInt("detail-type", 4567) == 1234 || getArguments().getInt("detail-type", 4567) == 4567
        && ((MatchModel) getArguments().getSerializable("detail-model")).state != MatchState.Upcoming);
  }

  private void setupDetailsLayout() {

    View.OnLayoutChangeListener detailsLayoutListener = new View.OnLayoutChangeListener() {
      @Override public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs on each layout of details until both the new bottom and playerContainer's height
        // are positive, then sets details' height to screen height minus player height minus
        // status bar height; for example 1536 - 690 - 48 gives 798.
        if (bottom > 0 && playerContainer.getHeight() > 0) {
          ((RelativeLayout.LayoutParams) details.getLayoutParams()).height = DimensionUtils.getScreenHeight(getActivity()) - playerContainer.getHeight() - Common.getStatusBarHeight();
          // Reassigning the same params object makes the view lay out again with the changed
          // height.
          details.setLayoutParams(details.getLayoutParams());
          // Removing itself means the height is computed once and not again on later layouts.
          details.removeOnLayoutChangeListener(this);
        }
      }
    };

    details.addOnLayoutChangeListener(detailsLayoutListener);

  }

  @Override public void onActivityCreated(@Nullable Bundle bundle) {
    super.onActivityCreated(bundle);
    // Content is loaded after the view is set up, so the show callbacks find the bound containers
    // and the built presenters.
    getPresenter().loadContent();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Undoes the offlineMode flag that onExpanded sets and resets the action bar state, then stops
    // receiving bus events.
    BaseApplication.offlineMode = false;
    ((MainActivity) getActivity()).getActionBarManager().setState(0);

    BaseApplication.eventBus.unregister(this);
  }

  /**
   * Instantiate presenter
   **/
  @NonNull public TabletDetailPresenter createTabletPresenter() {
    // The presenter receives the same argument Bundle that drives initPresenters and the
    // detail-type checks in this class.
    return new TabletDetailPresenter(getArguments());
  }

  @Override public void showDetails(Bundle bundle) {
    Log.log("loadPlayer  - " + bundle);
    // The child is tagged with TabletPlayerFragment's class name, which is the tag onExpanded and
    // onCollapsed look up.
    replaceChildFragment(R.id.player_container, TabletPlayerFragment.class.getName(), bundle);
  }

  /**
   * fragmentClassName is also used as the fragment's tag, so it has to name a Fragment subclass.
   */
  @Override public void showDetailsWithTitle(String fragmentClassName, Bundle bundle) {
    Log.log("loadContent - " + fragmentClassName + " - " + bundle);
    // A null bundle falls back to this fragment's own arguments inside replaceChildFragment.
    replaceChildFragment(R.id.details, fragmentClassName, bundle);
  }

  @Override public void showMatchDetails(Bundle bundle) {
    try {
      ((MainActivity) getActivity()).closeOverlayFragment();
      // Replaces this whole screen with a new TabletDetailFragment for the given bundle in the
      // floating player container, after any overlay is closed.
      SkyBundesligaPageController.replaceFragment(R.id.floating_player_layout_container, TabletDetailFragment.class.getName(), bundle, Tags.floatingPlayerTag);

      // When the current screen shows an Upcoming match (detail-type 4567 or missing), the top
      // back stack entry is popped immediately after the replace.
      if (getArguments() != null && getArguments().getInt("detail-type", 4567) == 4567
          && ((MatchModel) getArguments().getSerializable("detail-model")).state == MatchState.Upcoming) {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
      }

    }
    catch (SkyBundesligaPageController.SkippedInitializationException e) {
      // The page controller's exception is only printed; the back stack pop below it is skipped as
      // well.
      e.printStackTrace();
    }
  }

  @Override public void showPlayerDetails(Bundle bundle) {
    try {
      ((MainActivity) getActivity()).closeOverlayFragment();
      // The bundle must carry a MatchModel under detail-model, because its state is read directly.
      MatchModel model = (MatchModel) bundle.getSerializable("detail-model");
      // An Upcoming match goes to the Bundesliga page container with blDetailTag, and any other
      // state goes to the floating player container with floatingPlayerTag.
      SkyBundesligaPageController.replaceFragment(model.state == MatchState.Upcoming ? R.id.bundesliga_page_layout_container : R.id.floating_player_layout_container, TabletDetailFragment.class.getName(), bundle,
          model.state == MatchState.Upcoming ? Tags.blDetailTag : Tags.floatingPlayerTag);

      // The pop is decided by this fragment's own arguments, not by the new bundle.
      if (getArguments() != null && getArguments().getInt("detail-type", 4567) == 4567
          && ((MatchModel) getArguments().getSerializable("detail-model")).state == MatchState.Upcoming) {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
      }
    }
    catch (SkyBundesligaPageController.SkippedInitializationException e) {
      e.printStackTrace();
    }
  }

  @Override public void showChannelDetails(Bundle bundle) {
    // The match-day list goes into the right-hand match_list pane and is tagged with its class
    // name.
    replaceChildFragment(R.id.match_list, MatchDayTabletDetailFragment.class.getName(), bundle);
  }


  private void replaceChildFragment(@IdRes int container, String name, Bundle bundle) {

    // Instantiates the named Fragment by reflection and replaces whatever is in the container; the
    // class name also serves as the tag, which is how onExpanded finds the player, and
    // commitAllowingStateLoss lets the swap run even after state has been saved.
    Fragment detailsFragment = Fragment.instantiate(getContext(), name, bundle == null ? getArguments() : bundle);
    getChildFragmentManager().beginTransaction().replace(container, detailsFragment, name).commitAllowingStateLoss();
  }


  @Override public MatchDetailPresenter getMatchDetailPresenter() {
    // Each call rebuilds the detail args (with false) from the main presenter and returns the
    // result of setArguments.
    return matchDetailPresenter.setArguments(getPresenter().buildDetailArgs(false));
  }

  @Override public FutureMatchDetailPresenter getFutureMatchDetailPresenter() {
    return futureMatchDetailPresenter.setArguments(getPresenter().buildDetailArgs(false));
  }

  @Override public ConferenceChannelDetailPresenter getConferenceChannelDetailPresenter() {
    // Unlike the other getters, this one hands back the instance without new arguments.
    return conferenceChannelDetailPresenter;
  }

  @Override public PlayerDetailPresenter getPlayerDetailPresenter() {
    return playerDetailPresenter.setArguments(getPresenter().buildPreviewArgs());
  }

  @Override public MatchDayTabletDetailPresenter getMatchDayTabletDetailPresenter() {
    return matchDayTabletDetailPresenter.setArguments(getPresenter().buildMatchDayArgs());
  }

  public void initPresenters(Bundle args) {

    // getInt without a default returns 0 when the key is missing, so only 1234 takes the
    // conference branch; the match-day and player presenters are built in both cases.
    if (args.getInt("detail-type") == 1234) {
      conferenceChannelDetailPresenter = new ConferenceChannelDetailPresenter();
    }
    else {
      matchDetailPresenter = new MatchDetailPresenter(args);
      futureMatchDetailPresenter = new FutureMatchDetailPresenter(args);
    }

    matchDayTabletDetailPresenter = new MatchDayTabletDetailPresenter(args);
    playerDetailPresenter = new PlayerDetailPresenter(args);

  }


  @Override public void setMatch(MatchModel target) {
    // The match presenter exists only for detail types other than 1234, so the call is forwarded
    // only in those cases.
    if (matchDetailPresenter != null)
      matchDetailPresenter.setMatch(target);
  }


  @Subscribe
  public void onPlayerCommand(PlayerCommand command) {

    if (command instanceof PlayerCommand.FullScreen) {

      // Entering full screen gives the player container the whole area, shrinks both panes to 0x0
      // and hides the action bar, placeholder, details and list.
      if (PlayerCommand.FullScreen.class.cast(command).enabled) {
        applyFullScreenLayout(true);
        getActivity().findViewById(R.id.action_bar).setVisibility(View.GONE);
        statusBarPlaceholder.setVisibility(View.GONE);
        details.setVisibility(View.GONE);
        matchList.setVisibility(View.GONE);

      }
      else {
        // Leaving full screen restores the 60% layout; the action bar stays hidden for a non-1234
        // screen whose match is Upcoming and is shown otherwise.
        applyFullScreenLayout(false);

        if (getArguments().getInt("detail-type") != 1234 && ((MatchModel) getArguments().getSerializable("detail-model")).state == MatchState.Upcoming) {
          getActivity().findViewById(R.id.action_bar).setVisibility(View.GONE);
        }
        else {
          getActivity().findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
        }

        statusBarPlaceholder.setVisibility(View.VISIBLE);
        details.setVisibility(View.VISIBLE);
        matchList.setVisibility(View.VISIBLE);
      }
    }

    else if (command instanceof PlayerCommand.Minimize) {
      // A minimize command, posted by the player's minimize button, expands the floating layout.
      content.expand();
    }

    else if (command instanceof PlayerCommand.Minimize) {
      content.expand();
    }
  }


  @Subscribe public void onPlayerEvent(PlayerEvent event) {

    // content is null until binding, so events that arrive before it are ignored.
    if (content != null) {
      if (event instanceof PlayerEvent.Started) {

        // Started hands the layout the VideoView found inside it by id, and Stopped clears it.
        content.setVideoView((VideoView) content.findViewById(R.id.videoview_player));

      }

      else if (event instanceof PlayerEvent.Stopped) {
        content.setVideoView(null);
      }
    }
  }


  /**
   * Each call installs fresh RelativeLayout params on all three panes, so only the sizes set here
   * apply.
   */
  private void applyFullScreenLayout(boolean fullScreen) {

    if (fullScreen) {
      playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      matchList.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
      details.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    else {
      playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(playerWidth, playerHeight));
      // Example: on a 2048x1536 screen with a 1228x690 player, matchList is 820 wide at full
      // height and details is 1228x846.
      matchList.setLayoutParams(new RelativeLayout.LayoutParams(Common.getScreenWidth() - playerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
      details.setLayoutParams(new RelativeLayout.LayoutParams(playerWidth, DimensionUtils.getScreenHeight(getActivity()) - playerHeight));
    }
  }

  /**
   * When the floating layout snaps, any overlay fragment in MainActivity is closed.
   */
  @Override public void onSnapped() {
    ((MainActivity) getActivity()).closeOverlayFragment();
  }

  /**
   * Expanded sets offlineMode and action bar state 0, and fades the minimize button out over 150
   * ms. onCollapsed reverses all three.
   */
  @Override public void onExpanded() {
    BaseApplication.offlineMode = true;

    // When the activity or its action bar manager is absent, only the flag and the button fade
    // take effect.
    if (getActivity() != null && ((MainActivity) getActivity()).getActionBarManager() != null) {
      ((MainActivity) getActivity()).getActionBarManager().setState(0);
    }

    // Found by the class-name tag given in showDetails; it is null until the player child exists.
    Fragment playerFragment = getChildFragmentManager().findFragmentByTag(TabletPlayerFragment.class.getName());
    if (playerFragment != null) {
      ((TabletPlayerFragment) playerFragment).getMinimizeButton().animate().alpha(0.0f).setDuration(150).start();
    }

  }

  @Override public void onCollapsed() {
    BaseApplication.offlineMode = false;

    if (getActivity() != null && ((MainActivity) getActivity()).getActionBarManager() != null) {
      ((MainActivity) getActivity()).getActionBarManager().setState(1);
    }

    Fragment playerFragment = getChildFragmentManager().findFragmentByTag(TabletPlayerFragment.class.getName());
    if (playerFragment != null) {
      ((TabletPlayerFragment) playerFragment).getMinimizeButton().animate().alpha(1.0f).setDuration(150).start();
    }

  }

  @Override public void onSlide(float slideOffset) {
    // A slideOffset of 0 leaves the placeholder opaque and 1 makes it transparent; for example,
    // 0.25 gives alpha 0.75.
    statusBarPlaceholder.setAlpha(1 - slideOffset);
  }
}
