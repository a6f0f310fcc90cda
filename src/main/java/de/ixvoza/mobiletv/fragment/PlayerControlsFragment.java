/*
 * Draws the player's on-screen display (OSD) over a parent fragment: stop, mute, minimize and
 * fullscreen buttons, a progress bar for the current show, and a horizontally scrolling strip of
 * channel and match boxes. onCreate reads the channel, channel lists, match, recap flag and bounds
 * from the arguments Bundle; onCreateView runs initViews, which wires the buttons and fills the
 * strip through refreshChannelBoxes, and a time-tick receiver reruns that rebuild every minute.
 * Otto bus events arrive only between onStart and onStop; switch commands rewrite the shared
 * arguments Bundle and replace the player fragment. Touches on the OSD root reach osdLayout first,
 * then a gesture detector whose flings move the strip selection. A single delayed runnable hides
 * the OSD after 5000 ms, is cancelled on ACTION_DOWN and is reposted on UP or CANCEL.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.common.collect.Ordering;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.CloseOSDCommand;
import de.ixvoza.mobiletv.event.ConferenceChannelUpdated;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.event.SwitchChannelCommand;
import de.ixvoza.mobiletv.event.SwitchMatchCommand;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.model.ConcurrentMatches;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.PlayerOrientationHandler;
import de.ixvoza.mobiletv.widget.ChannelBoxView;
import de.ixvoza.mobiletv.widget.MatchBoxView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.MutablePeriod;
import org.joda.time.Seconds;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also acts as the touch listener for the OSD root view, so onTouch below sees every gesture on
 * the overlay.
 */
public class PlayerControlsFragment extends Fragment implements View.OnTouchListener {

    /**
     * Starts from the saved preference or is forced true by startFullScreen, and is then flipped
     * only inside the final branch of toggleFullScreen.
     */
    public boolean isFullScreen;
    public ImageView stopButton;
    public boolean osdVisible;
    /**
     * Taken from the "playchannel.fullscreen" argument; when true the fullscreen button is hidden,
     * so the user cannot leave fullscreen through it.
     */
    public boolean startFullScreen;
    /**
     * When true, the next showOsd hides the channel strip and then clears the flag, so one
     * suppression hides the strip for exactly one show.
     */
    public boolean scrollSuppressed;
    /**
     * Set in initViews when the channel was switched or the player is not fullscreen; while true,
     * showOsd leaves the strip's visibility untouched, and onActivityCreated clears it.
     */
    public boolean initialHidden;
    protected View rootView;
    protected View minimizeButton;
    protected ImageView fullScreenButton;
    /**
     * Prints a period as two-digit minutes, a colon and two-digit seconds; for example 3 minutes
     * and 7 seconds print as "03:07", and zero prints as "00:00".
     */
    protected final PeriodFormatter durationFormatter = new PeriodFormatterBuilder()
            .minimumPrintedDigits(2).printZeroAlways().appendMinutes()
            .appendSeparator(":").minimumPrintedDigits(2).printZeroAlways()
            .appendSeconds().toFormatter();
    protected MutablePeriod elapsedPeriod;
    protected PlayerEvent.Prepared preparedEvent;
    private RelativeLayout osdLayout;
    private ImageView muteButton;
    private ProgressBar progressBar;
    private HorizontalScrollView channelScroll;
    private LinearLayout channelStrip;
    private GestureDetector gestureDetector;
    private Bundle arguments;
    /**
     * Parcelable "Bounds" argument holding the player's non-fullscreen size and position, applied
     * to the parent view when fullscreen ends.
     */
    private Rect bounds;
    private SharedPreferences preferences;
    private Channel currentChannel;
    private Channels channels;
    /**
     * Stored in the arguments under "Sub" followed by the Channels class name.
     */
    private Channels subChannels;
    private MatchData currentMatch;
    private ConcurrentMatches concurrentMatches;
    private boolean isRecap;
    private PlayerOrientationHandler orientationHandler;
    /**
     * Non-null exactly while the receiver is registered; onStop clears it after unregistering.
     */
    private BroadcastReceiver timeTickReceiver;
    /**
     * Holds only the most recent loadChannel subscription, which onDestroy unsubscribes.
     */
    private Subscription subscription;
    /**
     * Child index in channelStrip of the selected box; moveSelection steps from it,
     * selectChannelBox writes it.
     */
    private int selectedIndex = 0;
    /**
     * Pixel offset applied to channelScroll each time showOsd makes the strip visible, so the
     * selected box comes into view.
     */
    private int scrollX;
    /**
     * When set, the next unhandled ACTION_UP only clears it instead of toggling the OSD.
     */
    private boolean skipTouchUp;
    @SuppressWarnings("FieldCanBeLocal")
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what makes GestureDetector keep tracking the gesture, so
            // onFling can fire later.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = true;

            // Flings count only in fullscreen outside recap and only when the strip has content: a
            // non-null channel list must not be empty, and without one there must be at least one
            // concurrent match. For example, channels null with three matches passes, while an
            // empty channel list fails.
            if (isFullScreen && !isRecap && ((channels == null || channels.items.size() != 0) && (channels != null || concurrentMatches != null && concurrentMatches.matchDataList.size() != 0))) {

                // A fling with more than 250 px of vertical travel is reported as unhandled, so it
                // is not treated as a horizontal swipe.
                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                    result = false;
                } else if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100) {
                    moveSelection(-1);
                } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 100) {
                    moveSelection(1);
                }
            }
            return result;
        }

        // A positive value picks the box before selectedIndex and a negative one the box after it;
        // at either end of the strip nothing is chosen and nothing happens. The move is handed to
        // the target box's own handleClick or togglePlayback with the flag set to true.
        public void moveSelection(float value) {

            View selectedBox = null;

            if (value > 0) {

                if (PlayerControlsFragment.this.selectedIndex > 0)
                    selectedBox = PlayerControlsFragment.this.channelStrip.getChildAt(
                            PlayerControlsFragment.this.selectedIndex - 1);

            } else if (value < 0) {

                // Equivalent to selectedIndex + 1 < child count, so the index never passes the
                // last child.
                if (PlayerControlsFragment.this.selectedIndex + 1 <= PlayerControlsFragment.this.channelStrip.getChildCount() - 1) {
                    selectedBox = PlayerControlsFragment.this.channelStrip.getChildAt(
                            PlayerControlsFragment.this.selectedIndex + 1);
                }
            }

            if (selectedBox != null && selectedBox instanceof ChannelBoxView) {
                ((ChannelBoxView) selectedBox).handleClick(selectedBox, true);
            } else if (selectedBox != null && selectedBox instanceof MatchBoxView) {
                ((MatchBoxView) selectedBox).togglePlayback(true);
            }
        }
    };
    /**
     * Kept as one instance so removeCallbacks can cancel any earlier postDelayed of the same
     * runnable.
     */
    private final Runnable hideOsdRunnable = new Runnable() {
        @Override
        public void run() {
            hideOsd();
        }
    };

    /**
     * Keeps fullscreen in step with rotation: landscape enters it and any other orientation leaves
     * it. On a phone in landscape and not yet fullscreen, toggleFullScreen skips both rotation
     * branches and switches the layout directly.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isFullScreen) {
                toggleFullScreen();
            }
        } else {
            if (isFullScreen) {
                toggleFullScreen();
            }
        }
    }

    @Subscribe
    public void onCloseOSDCommand(CloseOSDCommand ignored) {
        // Removing pending hides before posting means the hide runs once, on the next main-loop
        // pass, instead of again after the 5000 ms delay.
        rootView.removeCallbacks(hideOsdRunnable);
        rootView.post(hideOsdRunnable);
    }

    public boolean isScrollSuppressed() {
        return scrollSuppressed;
    }

    /**
     * Clears every match box's playing state, then rewrites the shared arguments so the new player
     * gets the channel, the "ChannelSwitched" flag and no match.
     */
    @Subscribe
    public void onSwitchChannelCommand(SwitchChannelCommand command) {
        updateMatchSelection(null);
        arguments.putSerializable(Channel.class.getName(), command.channel);
        arguments.putBoolean("ChannelSwitched", true);
        arguments.remove(MatchData.class.getName());

        // Makes the next showOsd hide the strip once while the new player takes over.
        scrollSuppressed = true;
        if (channelStrip != null && channelStrip.getChildCount() > 0) {
            channelStrip.getChildAt(0).setSelected(true);
        }

        // On a tablet whose activity has a split_player view, the new player goes there; otherwise
        // it goes into player_container.
        boolean splitPlayer = getActivity().findViewById(R.id.split_player) != null;
        int containerId = DimensionUtils.isTablet() && splitPlayer ? R.id.split_player : R.id.player_container;

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, Fragment.instantiate(getActivity(), PlayerFragment.class.getName(), arguments),
                        Tags.playerTag)
                .commit();
    }

    /**
     * Marks the chosen match as playing in the strip and passes it to a new player; unlike a
     * channel switch, the stored channel argument is left in place and the target is always
     * player_container.
     */
    @Subscribe
    public void onSwitchMatchCommand(SwitchMatchCommand command) {
        updateMatchSelection(command);

        arguments.putSerializable(MatchData.class.getName(), command.matchData);
        arguments.putBoolean("ChannelSwitched", true);

        scrollSuppressed = true;

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.player_container,
                        Fragment.instantiate(getActivity(), PlayerFragment.class.getName(), arguments),
                        Tags.playerTag)
                .commit();
    }

    /**
     * Walks the strip's MatchBoxView children, whose tags are set to MatchData in
     * refreshChannelBoxes. Ids match when both references are identical (including both null) or
     * when equals holds; a null command marks every match as not playing. The data source is asked
     * to refresh the match day for the playing match.
     */
    private void updateMatchSelection(SwitchMatchCommand command) {
        for (int i = 0; i < channelStrip.getChildCount(); i++) {
            if (channelStrip.getChildAt(i) instanceof MatchBoxView) {

                MatchBoxView boxView = (MatchBoxView) channelStrip.getChildAt(i);
                MatchData matchData = (MatchData) channelStrip.getChildAt(i).getTag();
                matchData.isPlaying = command != null &&
                        (matchData.matchInfo.matchId == command.matchData.matchInfo.matchId
                                || matchData.matchInfo.matchId != null
                                && matchData.matchInfo.matchId.equals(command.matchData.matchInfo.matchId));
                boxView.setSelected(matchData.isPlaying);
                if (matchData.isPlaying) {
                    DataSourceProvider.getMatchDataSource().refreshMatchDay(matchData.matchInfo.matchId);
                }
            }
        }
    }

    /**
     * Posts OSDVisibilityChanged(false) even when the layout is not yet inflated, so listeners
     * always hear about the hide.
     */
    public void hideOsd() {

        if (osdLayout != null) {
            osdLayout.setVisibility(View.INVISIBLE);
            osdVisible = false;
        }

        BaseApplication.eventBus.post(new PlayerCommand.OSDVisibilityChanged(false));
    }

    /**
     * In offline mode the OSD opens only in fullscreen. Outside recap it refreshes progress when a
     * channel is known and, unless initialHidden is set, shows and scrolls the strip only in
     * fullscreen without suppression; otherwise it hides the strip and clears the suppression.
     */
    public void showOsd() {

        if (!BaseApplication.offlineMode || isFullScreen) {
            osdVisible = true;

            if (!isRecap) {

                if (currentChannel != null) {
                    updateProgress();
                }

                if (!initialHidden) {
                    if (channelScroll != null && isFullScreen && !scrollSuppressed) {
                        channelScroll.setVisibility(View.VISIBLE);
                        channelScroll.scrollTo(scrollX, 0);
                    } else {
                        if (channelScroll != null) {
                            channelScroll.setVisibility(View.INVISIBLE);
                        }
                        scrollSuppressed = false;
                    }
                }
            }
            if (osdLayout != null) {
                osdLayout.setVisibility(View.VISIBLE);
                // The visibility event is posted only when the layout exists, unlike hideOsd which
                // always posts.
                BaseApplication.eventBus.post(new PlayerCommand.OSDVisibilityChanged(true));
            }
        }
    }

    /**
     * Applies the new suppression at once by reopening the OSD with it.
     */
    public void setScrollSuppressed(boolean suppress) {
        this.scrollSuppressed = suppress;
        showOsd();
    }

    /**
     * Refreshes the progress bar immediately for the new channel.
     */
    public void setCurrentChannel(Channel channel) {
        this.currentChannel = channel;
        updateProgress();
    }

    /**
     * Runs only while attached and only with a parent fragment, whose view is the one resized. On
     * a phone whose orientation disagrees with the wanted state, it first requests a rotation.
     * When that rotation comes back through onConfigurationChanged, the call lands in the final
     * branch. For example, portrait and not fullscreen requests landscape, and the landscape
     * change then enters fullscreen. Tablets always take the final branch.
     */
    protected void toggleFullScreen() {

        if (getActivity() != null && isAdded()) {

            Fragment targetFragment = getParentFragment();

            if (targetFragment != null) {
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE && isFullScreen && !DimensionUtils.isTablet()) {

                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    orientationHandler.requestOrientationCapture();

                } else if (orientation == Configuration.ORIENTATION_PORTRAIT && !isFullScreen && !DimensionUtils.isTablet()) {

                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    orientationHandler.requestOrientationCapture();

                } else {

                    // Leaving fullscreen clears the window fullscreen flag, shows the system bars,
                    // and puts the parent view back to the stored bounds. This requires bounds to
                    // be non-null and the parent's layout params to be MarginLayoutParams.
                    if (isFullScreen) {
                        WindowManager.LayoutParams attrs = getActivity()
                                .getWindow().getAttributes();
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        getActivity().getWindow().setAttributes(attrs);
                        getActivity().getWindow().getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                        if (targetFragment.getView() != null) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetFragment.getView().getLayoutParams();
                            params.width = bounds.width();
                            params.height = bounds.height();
                            params.topMargin = bounds.top;
                            params.leftMargin = bounds.left;
                        }

                        isFullScreen = false;

                    } else {

                        // If a live standings fragment is showing, it is replaced under the same
                        // tag by AnimateOutFragment with a slide-out animation before the player
                        // takes the whole screen.
                        if (getActivity().getSupportFragmentManager().findFragmentByTag(Tags.liveStandingsTag) != null) {
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                                    .replace(R.id.sidebar_container,
                                            Fragment.instantiate(BaseApplication.instance,
                                                    AnimateOutFragment.class.getName()), Tags.liveStandingsTag)
                                    .commit();
                        }

                        WindowManager.LayoutParams attrs = getActivity()
                                .getWindow().getAttributes();
                        // Entering fullscreen sets the window flag and dims the system bars with
                        // the low-profile flag.
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        getActivity().getWindow().setAttributes(attrs);
                        getActivity().getWindow().getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                        // Stretches the parent view over the whole container by using MATCH_PARENT
                        // and removing its margins.
                        if (targetFragment.getView() != null) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetFragment.getView().getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.topMargin = 0;
                            params.leftMargin = 0;
                        }
                        isFullScreen = true;
                    }

                    // Both directions end with the OSD hidden and the button state matching the
                    // new mode.
                    hideOsd();

                    fullScreenButton.setSelected(isFullScreen);

                    if (targetFragment.getView() != null) {
                        // The layout params were changed in place rather than through
                        // setLayoutParams, so requestLayout is what makes the new size take
                        // effect.
                        targetFragment.getView().requestLayout();
                    }

                    // remember last state
                    preferences.edit().putBoolean(Constants.playerFullscreenKey, isFullScreen).commit();

                    // Posted after the state is saved, so listeners see the same value that
                    // onCreate will read back from preferences.
                    BaseApplication.eventBus.post(new PlayerCommand.FullScreen(isFullScreen));
                }
            }
        }
    }

    /**
     * A zero duration shows the mute button as selected; a non-zero duration leaves its state
     * unchanged. The event must be non-null.
     */
    public void updatePreparedState(PlayerEvent.Prepared duration) {
        this.preparedEvent = duration;

        if (this.preparedEvent.duration == 0) {
            if (muteButton != null) {
                muteButton.setSelected(true);
            }
        }
    }

    /**
     * Needs rootView from onCreateView and arguments from onCreate, so it can only run after both.
     */
    protected void initViews() {
        osdLayout = (RelativeLayout) rootView.findViewById(R.id.player_osd);
        stopButton = (ImageView) rootView.findViewById(R.id.stop_btn);
        muteButton = (ImageView) rootView.findViewById(R.id.mute_btn);
        fullScreenButton = (ImageView) rootView.findViewById(R.id.fullscreen_btn);
        channelStrip = (LinearLayout) rootView.findViewById(R.id.channel_strip);
        channelScroll = (HorizontalScrollView) rootView.findViewById(R.id.channel_scroll);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // Starts the elapsed time at zero on each view creation.
        elapsedPeriod = new MutablePeriod(0L);

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFullScreen();
            }
        });

        fullScreenButton.setSelected(isFullScreen);
        fullScreenButton.setVisibility(startFullScreen ? View.GONE : View.VISIBLE);

        // Routes every touch on the overlay root to onTouch, which drives the auto-hide timer and
        // the gesture detector.
        rootView.findViewById(R.id.osd_root).setOnTouchListener(this);
        // First auto-hide of the OSD, 5000 ms after the views are built.
        rootView.postDelayed(hideOsdRunnable, 5000);

        // Stopping clears the screen-cast and HDMI flags, leaves fullscreen first on tablets,
        // unlocks the orientation and then asks for the stop over the bus.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseApplication.setScreenCastActive(false);
                BaseApplication.setHdmiActive(false);

                if (DimensionUtils.isTablet() && isFullScreen) {
                    toggleFullScreen();
                }
                orientationHandler.unlockOrientation();

                BaseApplication.eventBus.post(new StopRequestEvent());
            }
        });

        // The button's selected state is the mute state; the new value is posted so the player can
        // apply it.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                BaseApplication.eventBus.post(new PlayerCommand.Mute(view.isSelected()));
            }
        });

        minimizeButton = rootView.findViewById(R.id.minimize_btn);
        // Leaves fullscreen before minimizing, so the parent view gets its bounds back first.
        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if(isFullScreen) {
                    toggleFullScreen();
                }

                view.setSelected(!view.isSelected());

                BaseApplication.eventBus.post(new PlayerCommand.Minimize());

                hideOsd();
            }
        });

        if (channelScroll != null) {
            // After a channel switch, or when not fullscreen, the strip starts fully transparent
            // and flagged as hidden; onActivityCreated restores the alpha to 1.
            if (arguments.getBoolean("ChannelSwitched", false) || !isFullScreen) {
                channelScroll.setAlpha(0);
                initialHidden = true;
            }
        }

        // The rebuild may select a box, and suppression is cleared afterwards so the first showOsd
        // can display the strip.
        refreshChannelBoxes();
        scrollSuppressed = false;

        // Created last; onTouch relies on it, so touches can only be handled after initViews.
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
    }

    /**
     * The bar's maximum is the show's length in seconds and its progress is the seconds since the
     * show started. For example, a 90-minute show that is 45 minutes in gets max 5400 and progress
     * 2700, so the bar is half full.
     */
    private void updateProgress() {

        Channel.Show currentShow = ChannelController.getCurrentShow(currentChannel);

        if (progressBar != null && currentShow != null) {
            progressBar.setMax(Seconds.secondsBetween(currentShow.start, currentShow.end).getSeconds());
            progressBar.setProgress(Seconds.secondsBetween(currentShow.start, DateTime.now()).getSeconds());
        }
    }

    /**
     * Loads the channel on an IO thread and adds its box on the main thread, and only while the
     * fragment still has an activity. Channel 1 is always added, and channel 2 only when its id is
     * not 37. The insert position is channelNumber - 1 with a floor of 0, so channel 1 goes to
     * index 0 and channel 2 to index 1.
     */
    private void loadChannel(final int channelNumber) {
        subscription = DataSourceProvider.getChannelDataSource().getChannel(channelNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractObserver<Channel>() {
                    @Override
                    public void onNext(Channel channel) {

                        if (PlayerControlsFragment.this.getActivity() == null) {
                            return;
                        }

                        if (channel != null && (channelNumber == 1 || channelNumber == 2 && channel.id != 37)) {
                            ChannelBoxView channelBoxView = new ChannelBoxView(PlayerControlsFragment.this.getActivity());
                            channelBoxView.setDisplayMode(true, channel.isLive);
                            channelBoxView.setTag(channel);
                            PlayerControlsFragment.this.channelStrip.addView(channelBoxView, Math.max(channelNumber - 1,
                                    0));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void refreshChannelBoxes() {

        // Recaps have no strip, so nothing is built for them.
        if (isRecap || channelStrip == null) {
            return;
        }

        // The strip is emptied first, so every call rebuilds it from scratch.
        channelStrip.removeAllViews();

        if (channelStrip.getChildCount() == 0) {

            // A current channel that is not a Sky channel gets a leading box at index 0, which
            // starts selected with no scroll.
            if (currentChannel != null && !currentChannel.isSkyChannel()) {
                ChannelBoxView currentBoxView = new ChannelBoxView(getActivity());
                currentBoxView.setDisplayMode(true, currentChannel.isLive);
                currentBoxView.setTag(currentChannel);
                channelStrip.addView(currentBoxView);

                scrollX = 0;
                selectChannelBox(0);
            }

            if (channels != null) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                float boxWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.channel_list_margin_right) + getActivity().getResources().getDimensionPixelSize(R.dimen.channel_list_item_width);

                // Equal side padding lets the first and last boxes sit in the middle of the
                // screen; for example, a 1080 px width and a 300 px box give 390 px on each side.
                int padding = (int) ((size.x - boxWidth) / 2);

                channelStrip.setPadding(padding, 0, padding, 0);

                // Sorts by each channel's order field and then keeps only channels with a current
                // show. channels.items is overwritten, so later size checks and fling checks see
                // the filtered list.
                channels.items = Ordering.from(new Comparator<Channel>() {
                    @Override
                    public int compare(Channel lhs, Channel rhs) {
                        return lhs.order.compareTo(rhs.order);
                    }
                }).sortedCopy(channels.items);

                List<Channel> channelsWithShows = new ArrayList<>();

                for (int i = 0; i < channels.items.size(); i++) {
                    if (ChannelController.getCurrentShow(channels.items.get(i)) != null) {
                        channelsWithShows.add(channels.items.get(i));
                    }
                }

                channels.items = channelsWithShows;

                for (Channel channel : channels.items) {
                    if (channel.canPlay) {
                        ChannelBoxView channelBoxView = new ChannelBoxView(getActivity());
                        channelBoxView.setDisplayMode(true, channel.isLive);
                        channelBoxView.setTag(channel);
                        channelStrip.addView(channelBoxView);

                        // When a listed channel is the current one, the leading box, if one was
                        // added, is dropped to avoid a duplicate. The match is then selected and
                        // scrolled to. For example, with a leading box plus three boxes and the
                        // current channel third, the removal leaves three children, so index 2 is
                        // selected and scrollX becomes two box widths.
                        if (currentChannel != null && (channel.id == currentChannel.id
                                || channel.id != null && channel.id.equals(currentChannel.id))) {
                            if (!currentChannel.isSkyChannel()) {
                                channelStrip.removeViewAt(0);
                            }

                            scrollX = (channelStrip.getChildCount() - 1) * (int) boxWidth;
                            selectChannelBox(channelStrip.getChildCount() - 1);
                        }
                    }
                }

            } else {
                // Without a channel list, channel 1 is always loaded asynchronously. Channel 2 is
                // loaded unless the stored league id is 22, and the preference key is chosen by
                // whether there is one match day.
                loadChannel(1);
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                int matchLeagueId = mPrefs.getInt(DataSourceProvider.getMatchDataSource().getMatchDayCount() == 1 ? Constants.competitionIdKey : Constants.competition2IdKey, -1);
                if (matchLeagueId != 22) {
                    loadChannel(2);
                }
            }
        }

        // Match boxes and sub-channel boxes are added only while the fragment is attached and not
        // being removed.
        if (isAdded() && !isRemoving()) {

            int childCount = channelStrip.getChildCount();

            // strip already filled: only drop match boxes that are no longer in the match list
            if (concurrentMatches != null && childCount >= concurrentMatches.matchDataList.size() + (channels == null ? 1 : channels
                    .items.size() + 1)) {
                // Refetches the concurrent matches with argument 1. Without a channel list, it
                // removes boxes whose MatchData is no longer in the fresh list, as judged by
                // contains and so by equals.
                concurrentMatches = DataSourceProvider.getMatchDataSource().getConcurrentMatches(1);

                if (concurrentMatches != null && channels == null) {
                    for (int i = 0; i < childCount; i++) {
                        Object tag = channelStrip.getChildAt(i) == null ? null : channelStrip.getChildAt(i).getTag();
                        if (tag instanceof MatchData && !concurrentMatches.matchDataList.contains(tag)) {
                            channelStrip.removeViewAt(i);
                        }
                    }
                }
            } else {
                // Otherwise the matches for the current match-day count are fetched and sorted
                // naturally before any boxes are built.
                concurrentMatches = DataSourceProvider.getMatchDataSource().getConcurrentMatches(DataSourceProvider.getMatchDataSource().getMatchDayCount());
                concurrentMatches.matchDataList = Ordering.natural().sortedCopy(concurrentMatches.matchDataList);

                List<Integer> infoOnlyList = new ArrayList<>();

                if (concurrentMatches != null && channels == null) {

                    // Without a channel list, matches are reordered by match state value. Ties
                    // with equal start times and stream info on both sides are ordered by the
                    // number after the first two characters of the stream channel text, so 5 sorts
                    // before 12. If that text does not parse, the order falls back to start time.
                    concurrentMatches.matchDataList = Ordering.from(new Comparator<MatchData>() {
                        @Override
                        public int compare(MatchData lhs, MatchData rhs) {
                            int comparison;

                            if (lhs.matchState.getValue() != rhs.matchState.getValue()) {
                                comparison = Double.compare(lhs.matchState.getValue(), rhs.matchState.getValue());
                            } else if (lhs.getDateFrom().getMillis() == rhs.getDateFrom().getMillis() && lhs.getMatchStreamInfo() != null && rhs.getMatchStreamInfo() != null) {
                                try {
                                    int lhsValue = Integer.parseInt(lhs.getMatchStreamInfo().streamChannel.substring(2));
                                    int rhsValue = Integer.parseInt(rhs.getMatchStreamInfo().streamChannel.substring(2));
                                    comparison = Double.compare(lhsValue, rhsValue);
                                } catch (Exception e) {
                                    comparison = lhs.getDateFrom().compareTo(rhs.getDateFrom());
                                }
                            } else {
                                comparison = lhs.getDateFrom().compareTo(rhs.getDateFrom());
                            }
                            return comparison;
                        }
                    }).sortedCopy(concurrentMatches.matchDataList);

                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                    // The active competition id comes from the first or second competition key,
                    // chosen by whether there is exactly one match day.
                    int competitionId = mPrefs.getInt(DataSourceProvider.getMatchDataSource().getMatchDayCount() == 1 ? Constants.competitionIdKey : Constants.competition2IdKey, -1);

                    for (MatchData matchData : concurrentMatches.matchDataList) {

                        // A match belongs to the first competition when its first team's key is in
                        // bundesligaTeamCodes, and to the second otherwise; only matches of the
                        // active competition get boxes.
                        int matchLeagueId = Arrays.asList(Constants.bundesligaTeamCodes).indexOf(matchData.teams.list.get(0).key) > -1 ? mPrefs.getInt(Constants.competitionIdKey, -1) : mPrefs.getInt(Constants.competition2IdKey, -1);

                        if (matchLeagueId == competitionId) {
                            matchData.isPlaying = DataSourceProvider.getMatchDataSource().getCurrentMatchDay() == matchData.matchInfo.matchId;
                            MatchBoxView matchBoxView = new MatchBoxView(getActivity());
                            matchBoxView.setOSD(true);
                            matchBoxView.setTag(matchData);
                            matchBoxView.setChannel(currentChannel);
                            channelStrip.addView(matchBoxView);

                            // Match ids with stream info are collected so that sub-channels whose
                            // current show covers one of these matches are not added as extra
                            // boxes.
                            if (matchData.getMatchStreamInfo() != null) {
                                infoOnlyList.add(matchData.getMatchStreamInfo().matchId);
                            }

                            // The match currently playing becomes the selection, and scrollX is
                            // set to its index times the box width plus its right margin.
                            if (DataSourceProvider.getMatchDataSource().getCurrentMatchDay() == matchData.matchInfo.matchId) {
                                scrollX = (getActivity().getResources().getDimensionPixelSize(
                                        R.dimen.channel_list_margin_right) + getActivity().getResources().getDimensionPixelSize(
                                        R.dimen.channel_list_item_width)) * (channelStrip.getChildCount() - 1);
                                selectChannelBox(channelStrip.getChildCount() - 1);
                            }
                        }
                    }

                    if (subChannels != null) {
                        for (Channel channel : subChannels.items) {
                            // Read on each pass with 37 as default. A sub-channel is added when it
                            // is channel 37 and not the current channel, or when it is the
                            // configured conference channel (if that is not 37) and not the
                            // current one.
                            int conferenceChannelId = mPrefs.getInt(Constants.bl2ConfChannelIdKey, 37);
                            if ((channel.id == 37 && (currentChannel == null || !channel.id.equals(currentChannel.id)))
                                    || (conferenceChannelId != 37 && channel.id.equals(conferenceChannelId) && (currentChannel == null || conferenceChannelId != currentChannel.id))) {
                                Channel.Show currentShow = ChannelController.getCurrentShow(channel);
                                // The box is added only for a channel with a current show that is
                                // not about a match already in the strip. Channel 37 is inserted
                                // at index 0 and any other channel at index 1.
                                if (currentShow != null && (currentShow.match == null || !infoOnlyList.contains(currentShow.match.teams.matchId))) {
                                    ChannelBoxView channelBoxView = new ChannelBoxView(getActivity());
                                    channelBoxView.setDisplayMode(true, channel.isLive);
                                    channelBoxView.setTag(channel);
                                    channelStrip.addView(channelBoxView, channel.id == 37 ? 0 : 1);
                                }
                            }
                        }
                    }
                }
            }

            // For a current match with a channel logo URL, the current channel is worked out again
            // from the sub-channels. The channel whose current show covers this match id is used,
            // the last one found wins, and it stays null when none does.
            if (currentMatch != null && currentMatch.getMatchStreamInfo() != null && currentMatch
                               .getMatchStreamInfo().channelLogoUrl != null) {

                currentChannel = null;

                if (subChannels != null && subChannels.items != null) {
                    for (Channel channel : subChannels.items) {

                        Channel.Show currentShow = ChannelController.getCurrentShow(channel);

                        if (currentShow != null && currentShow.match != null && currentMatch
                                .matchInfo.matchId.equals(currentShow.match.teams.matchId)) {
                            currentChannel = channel;
                        }
                    }
                }

                if (currentChannel != null) {
                    updateProgress();
                }
            } else if (currentChannel != null) {
                updateProgress();
            }
        }
    }

    /**
     * Registers once; ACTION_TIME_TICK arrives every minute, and each tick rebuilds the strip and
     * posts TimeElapsedEvent.
     */
    private void registerTimeReceiver() {

        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshChannelBoxes();
                    BaseApplication.eventBus.post(TimeElapsedEvent.INSTANCE);
                }
            };
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    /**
     * Requires non-null arguments; the "IsRecap" flag defaults to false when absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        currentChannel = Channel.class.cast(arguments.getSerializable(Channel.class.getName()));
        channels = Channels.class.cast(arguments.getSerializable(Channels.class.getName()));
        subChannels = Channels.class.cast(arguments.getSerializable("Sub" + Channels.class.getName()));
        currentMatch = MatchData.class.cast(arguments.getSerializable(
                MatchData.class.getName()));
        isRecap = arguments.getBoolean("IsRecap");
        preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);

        // The fullscreen preference written by toggleFullScreen decides the start state, unless
        // the fullscreen argument forces it on.
        isFullScreen = preferences.getBoolean(Constants.playerFullscreenKey, false);
        bounds = arguments.getParcelable("Bounds");
        startFullScreen = arguments.getBoolean("playchannel.fullscreen", false);

        if (startFullScreen) {
            isFullScreen = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created on attach so that toggleFullScreen and the stop button can use it once the views
        // exist.
        orientationHandler = new PlayerOrientationHandler(activity);
    }

    /**
     * ChangeOSDVisibility flips the OSD: hiding also cancels the pending auto-hide, and showing
     * schedules a new one 5000 ms later.
     */
    @Subscribe
    public void onPlayerCommand(PlayerCommand command) {
        if (command instanceof PlayerCommand.ChangeOSDVisibility) {
            if (osdLayout != null && osdLayout.getVisibility() == View.VISIBLE) {
                hideOsd();
                rootView.removeCallbacks(hideOsdRunnable);
            } else {
                showOsd();
                rootView.postDelayed(hideOsdRunnable, 5000);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must exist before initViews runs, so inflation comes first.
        rootView = inflater.inflate(R.layout.fragment_player_controls, container, false);
        initViews();
        return rootView;
    }

    /**
     * Outside recap this needs channelScroll to exist. It shows the strip only in fullscreen,
     * restores the alpha that initViews may have zeroed, and starts with the OSD hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        if (!isRecap) {
            channelScroll.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
            channelScroll.setAlpha(1);
        }
        initialHidden = false;
        hideOsd();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The auto-hide timer is paused while a finger is down and restarted 5000 ms after it
        // lifts or the gesture is cancelled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rootView.removeCallbacks(hideOsdRunnable);
                break;
            case MotionEvent.ACTION_UP:
                rootView.postDelayed(hideOsdRunnable, 5000);
                break;
            case MotionEvent.ACTION_CANCEL:
                rootView.postDelayed(hideOsdRunnable, 5000);
                break;
        }

        boolean handled = false;

        // A visible OSD gets the event first, so its buttons take taps before the gesture detector
        // does.
        if (osdLayout != null && osdLayout.isShown()) {
            handled = osdLayout.dispatchTouchEvent(event);
        }

        if (!handled) {
            handled = gestureDetector.onTouchEvent(event);

            // An unhandled finger lift toggles the OSD, unless skipTouchUp asks to swallow this
            // one.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                if (skipTouchUp) {
                    skipTouchUp = false;
                } else if (osdVisible) {
                    hideOsd();
                } else {
                    showOsd();
                }
            }
        }
        // Because onDown returns true, the detector reports the down as handled, so the view keeps
        // receiving the rest of the gesture.
        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events and time ticks are handled only while started; onStop undoes both.
        BaseApplication.eventBus.register(this);
        registerTimeReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseApplication.eventBus.unregister(this);
        if (timeTickReceiver != null) {
            // An exception while unregistering is ignored, and in that case the field stays set.
            try {
                getActivity().unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            } catch (Exception ignore) {

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a pending channel load so its result is not delivered after destruction.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Selects exactly the child at i; an index outside the strip leaves every box unselected but
     * is still stored.
     */
    public void selectChannelBox(int i) {
        this.selectedIndex = i;
        for (int index = 0; index < channelStrip.getChildCount(); index++) {
            channelStrip.getChildAt(index).setSelected(index == i);
        }
    }

    /**
     * Finds the first channel box whose tag's id equals the updated channel's id and replaces it
     * at the same index with a fresh box for the new data. The new box is not marked selected.
     */
    @Subscribe
    public void onConferenceChannelUpdated(ConferenceChannelUpdated update) {
        int index = -1;

        for (int i = 0; i < channelStrip.getChildCount(); i++) {
            View currentView = channelStrip.getChildAt(i);
            if (currentView instanceof ChannelBoxView && currentView.getTag() instanceof Channel && ((Channel) currentView.getTag()).id.equals(update.channel.id)) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            ChannelBoxView newView = new ChannelBoxView(getActivity());
            newView.setDisplayMode(true, update.channel.isLive);
            newView.setTag(update.channel);
            channelStrip.removeViewAt(index);
            channelStrip.addView(newView, index);
        }
    }
}
