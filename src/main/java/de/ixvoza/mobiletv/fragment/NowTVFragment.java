/*
 * Shows the live-TV screen: it loads channels through an Rx subscription, sorts them, shows a
 * child channel-list fragment next to a child info fragment and a preview image, and starts
 * playback by posting a PlayChannelCommand on the event bus. onCreate picks up a preset channel
 * and a pending reminder, onActivityCreated subscribes and starts a handler that refreshes the
 * preview and list every 15 seconds, and onNext leads through onChannelsLoaded to
 * selectInitialChannel. Bus commands, player events and FloatingPlayerLayout callbacks then change
 * the current channel, the full-screen layout and the action bar state. The static
 * BaseApplication.offlineMode flag is set by the expand and collapse callbacks and read by the
 * play button.
 */
package de.ixvoza.mobiletv.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.Ordering;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.SwitchChannelCommand;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvChannelListPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvInfoPhoneFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.FloatingPlayerLayout;
import de.ixvoza.mobiletv.widget.VideoView;

import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observer;
import rx.Subscription;

public class NowTVFragment extends Fragment implements View.OnClickListener, FloatingPlayerLayout.FloatingPlayerEvent, Observer {
    private FrameLayout channelListContainer;
    private FrameLayout infoContainer;
    private FloatingPlayerLayout floatingPlayer;
    private View progressView;
    private View errorView;
    private View actionBar;
    private View contentView;
    private View channelListPane;
    /**
     * Sorted by order; unplayable channels for which isSkySubChannel() is true are removed.
     * playChannel ignores any channel that is not in this list.
     */
    private List<Channel> channels;
    private Subscription channelSubscription;
    private ImageView previewImage;
    /**
     * Starts as the channel passed in the arguments (may be null) and is replaced by
     * setCurrentChannel; playChannel posts this channel, not its argument.
     */
    private Channel currentChannel;
    /**
     * Together with playerStarted, stops playChannel from re-posting the channel that is already
     * playing; it starts at 0.
     */
    private int lastChannelId;
    /**
     * Preview width is 60% of the screen width and the height is 16:9 of that, both set in
     * initViews.
     */
    private int previewWidth;
    private int previewHeight;
    private View playerContainer;

    private View rootView;
    /**
     * Set true by PlayerEvent.Started and false by PlayerEvent.Stopped.
     */
    private boolean playerStarted;
    /**
     * Read once from the activity intent in onCreate and cleared once its channel is found in the
     * loaded list.
     */
    private ReminderEvent pendingReminder;
    private View headerView;
    private UpdateHandler updateHandler;

    @Override
    public void onNext(Object o) {
        // The raw Observer receives the emitted item as Object; it is cast to the channel list
        // without a check.
        onChannelsLoaded((List<Channel>) o);
    }

    @SuppressLint("HandlerLeak")
    private static class UpdateHandler extends Handler {
        private final NowTVFragment fragment;
        private final ImageView previewImage;
        private final int previewWidth;
        private final int previewHeight;
        private Channel channel;
        private List<Channel> channels;

        public UpdateHandler(NowTVFragment fragment, ImageView previewImage, int previewWidth, int previewHeight) {
            this.fragment = fragment;
            this.previewImage = previewImage;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }

        public void setChannel(Channel channel) {
            this.channel = channel;
        }

        public void setChannels(List<Channel> channels) {
            this.channels = channels;
        }

        @Override
        public void handleMessage(Message msg) {
            // Both values are set only by selectInitialChannel, so ticks before the channels load
            // just reschedule themselves.
            if (channel != null && channels != null) {
                // NO_CACHE skips the memory cache so a changed image at the same address is loaded
                // again; using the current drawable as placeholder avoids a blank frame while it
                // loads.
                BaseApplication.picassoInstance.load(channel.previewImage).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(previewImage.getDrawable()).into(previewImage);
                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                fragment.refreshChannelList();
            }
            // Removing pending messages first keeps at most one queued tick, so the loop cannot
            // multiply if a message is also sent from elsewhere.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 15000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The preset channel, if any, is later preferred over the reminder, the push extra and
            // the first channel.
            currentChannel = (Channel) args.getSerializable("playchannel.carusel");
        }
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            pendingReminder = extras.getParcelable(ReminderEvent.class.getName());
            // Removed from the activity intent so a fragment created later in the same activity
            // does not replay the reminder. The drawer's screens take the intent's extras as their
            // arguments, so an empty bundle stays when it was the only extra.
            getActivity().getIntent().removeExtra(ReminderEvent.class.getName());
            getActivity().getIntent().putExtras(new Bundle());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_now_tv, container, false);

        initViews(rootView);

        floatingPlayer = (FloatingPlayerLayout) rootView.findViewById(R.id.floating_player);
        floatingPlayer.setFloatingPlayerEvent(this);

        progressView = rootView.findViewById(R.id.progress);
        errorView = rootView.findViewById(R.id.error_content);
        actionBar = getActivity().findViewById(R.id.action_bar);
        playerContainer = rootView.findViewById(R.id.player_container_inner);
        previewImage = (ImageView) rootView.findViewById(R.id.preview_image);

        rootView.findViewById(R.id.button_close).setOnClickListener(this);
        rootView.findViewById(R.id.button_play).setOnClickListener(this);

        // Clears the stored full-screen flag each time this view is created, so the screen always
        // starts in the preview layout.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit().putBoolean(Constants.playerFullscreenKey, false).commit();

        // currentChannel can be null here; the info fragment is created anyway and gets its
        // channel later through showChannel.
        showChannelInfo(currentChannel);

        channelListContainer = (FrameLayout) rootView.findViewById(R.id.channel_list_container);
        channelListPane = rootView.findViewById(R.id.channel_list_pane);
        infoContainer = (FrameLayout) rootView.findViewById(R.id.info_container);
        contentView = rootView.findViewById(R.id.content_container);

        headerView = rootView.findViewById(R.id.header);
        // -1 is MATCH_PARENT, so the header spans the full width at the height from
        // Common.getHeaderHeight().
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(-1, Common.getHeaderHeight()));
        return rootView;
    }

    private void initViews(View view) {
        ButterKnife.bind(this, view);
        // Example: a 1080 px wide screen gives 648 px width and 648 * 9 / 16 = 364 px height,
        // using integer division.
        previewWidth = (int) (Common.getScreenWidth() * 0.6f);
        previewHeight = previewWidth * 9 / 16;
    }

    @OnClick(R.id.content_container)
    public void close() {
        // Runs on a click of the view wired in the binder and expands the floating player.
        floatingPlayer.expand();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Bus subscriptions (switch channel, player command, player event) are received only while
        // attached.
        BaseApplication.eventBus.register(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the preview-sized layout before any full-screen command arrives.
        setFullScreenLayout(false);

        if (currentChannel != null) {
            // Shows the preset channel's preview right away, before the channel list has loaded.
            BaseApplication.picassoInstance.load(currentChannel.previewImage).into(previewImage);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // selectInitialChannel uses updateHandler, which is created only on the next line, so the
        // channel result has to arrive after this method returns.
        loadChannels();
        updateHandler = new UpdateHandler(this, previewImage, previewWidth, previewHeight);
        updateHandler.sendEmptyMessageDelayed(0, 15000);

        if (((MainActivity) getActivity()).getActionBarManager().getView() != null) {
            ((MainActivity) getActivity()).getActionBarManager().getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.log("onActivityCreated");
                    // The action bar update runs 500 ms later, when the fragment may already be
                    // detached, so it exits once there is no activity.
                    if (getActivity() == null) return;
                    ((MainActivity) getActivity()).getActionBarManager().setState(1);
                }
            }, 500);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop and the pending subscription so neither touches this fragment's
        // views after they are gone; the child fragments are removed with state loss allowed
        // because this can run after state is saved.
        updateHandler.removeMessages(0);
        if (channelSubscription != null) channelSubscription.unsubscribe();
        ((MainActivity) getActivity()).getActionBarManager().setActive(false);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("channel-info-fragment");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        fragment = getChildFragmentManager().findFragmentByTag("channel-list-fragment");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void loadChannels() {
        setViewState(0);
        // Dropping the previous subscription keeps an older result from arriving after a newer
        // one.
        if (channelSubscription != null) channelSubscription.unsubscribe();
        channelSubscription = ChannelController.getChannelEpg(new DateTime(), false).subscribe(this);
    }

    /**
     * 0 shows progress, 1 shows the error view, 2 shows the floating player on a transparent
     * background; any other value hides all three.
     */
    private void setViewState(int state) {

        floatingPlayer.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        progressView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);

        rootView.setBackgroundColor(state == 2 ? Color.TRANSPARENT : getResources().getColor(R.color.now_tv_background));
    }

    private void showChannelInfo(Channel channel) {
        // Reuses the child found under the tag; a new one gets its channel before it is added, and
        // an existing one is told to show the new channel.
        JetzImTvInfoPhoneFragment fragment = (JetzImTvInfoPhoneFragment) getChildFragmentManager().findFragmentByTag("channel-info-fragment");

        if (fragment == null) {
            fragment = (JetzImTvInfoPhoneFragment) Fragment.instantiate(getContext(), JetzImTvInfoPhoneFragment.class.getName());
            fragment.setChannel(channel);

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.info_container, fragment, "channel-info-fragment")
                    .commitAllowingStateLoss();
        } else {
            fragment.showChannel(channel);
        }
    }

    protected void showChannelList(List<Channel> channels) {
        JetzImTvChannelListPhoneFragment fragment = (JetzImTvChannelListPhoneFragment) getChildFragmentManager().findFragmentByTag("channel-list-fragment");
        if (fragment == null) {
            fragment = (JetzImTvChannelListPhoneFragment) Fragment.instantiate(getContext(), JetzImTvChannelListPhoneFragment.class.getName());
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.channel_list_container, fragment, "channel-list-fragment")
                    .commitAllowingStateLoss();
        }

        // Runs for both new and existing children; for a new child this is before the asynchronous
        // commit has attached it.
        fragment.setChannels(channels);
        fragment.setParentFragment(this);
    }

    protected void refreshChannelList() {
        JetzImTvChannelListPhoneFragment fragment = (JetzImTvChannelListPhoneFragment) getChildFragmentManager().findFragmentByTag("channel-list-fragment");
        if (fragment != null) {
            // Does nothing until showChannelList has added the list fragment.
            fragment.refresh();
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // No retry happens on its own; loadChannels runs again only when button_close is clicked.
        setViewState(1);
    }

    public void onChannelsLoaded(List<Channel> channels) {
        setViewState(2);
        // sortedCopy builds a new list, so the removals below do not change the list that was
        // emitted.
        this.channels = Ordering.from(new Comparator<Channel>() {
            public int compare(Channel a, Channel b) {
                return a.order.compareTo(b.order);
            }
        }).sortedCopy(channels);


        String missedChannels = "";
        int missedCnt = 0;
        // Every unplayable channel is counted and reported, but only those for which
        // isSkySubChannel() is true are removed; i-- makes the next pass check the element that
        // moved into the freed index. Example: with [A, B, C] and B removed, i goes back to 1 and
        // checks C.
        for (int i = 0; i < this.channels.size(); i++) {
            if (!BaseChannelFragment.updateCanPlay(this.channels.get(i))) {
                // Each entry has the form ",[name:number of shows]".
                missedChannels += ",[" + this.channels.get(i).name + ":" + this.channels.get(i).shows.size() + "]";
                missedCnt++;
                if (this.channels.get(i).isSkySubChannel()) {
                    this.channels.remove(i);
                    i--;
                }
            }
        }

        // report to Crashlytics when many channels cannot be played
        if (missedCnt >= 12) {
            try {
                throw new Exception("Missed channels - NowTVFragment : " + missedCnt + " - " + missedChannels + " - " + new DateTime().toString());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        selectInitialChannel();
    }

    private void selectInitialChannel() {
        // Giving the handler the channel and the list lets its next tick refresh the preview and
        // the list.
        updateHandler.setChannel(currentChannel);
        updateHandler.setChannels(channels);
        showChannelList(channels);

        // Order of choice: preset channel, then pending reminder, then a push channel id, then the
        // first channel; only the last choice is selected without starting playback.
        if (currentChannel != null) {
            setCurrentChannel(currentChannel, true);

            playChannel(currentChannel);
        } else {
            // select reminder channel
            if (pendingReminder != null) {
                for (Channel channel : channels) {
                    // If no loaded channel matches the reminder, nothing is selected and the
                    // reminder stays pending.
                    if (channel.id.equals(pendingReminder.channelId)) {
                        setCurrentChannel(channel, true);
                        playChannel(channel);
                        pendingReminder = null;
                        break;
                    }
                }
            } else {

                //Check if the Activity was called with a Push-Notification
                if (getActivity().getIntent().hasExtra("PUSH_CHANNEL_ID") && getActivity().getIntent().getIntExtra("PUSH_CHANNEL_ID", -1) != -1 && !BaseApplication.debugMode) {
                    for (Channel channel : channels) {
                        if (channel.id.equals(getActivity().getIntent().getIntExtra("PUSH_CHANNEL_ID", -1))) {
                            Log.log("__find channel: " + channel.name + " - " + channel.id);
                            BaseApplication.debugMode = true;
                            setCurrentChannel(channel, true);
                            playChannel(channel);
                            getActivity().getIntent().removeExtra("PUSH_CHANNEL_ID");
                            break;
                        }
                    }
                } else if (!channels.isEmpty()) {
                    // select the first channel
                    setCurrentChannel(channels.get(0), true);
                }
            }
        }
    }

    public void playChannelDelayed(final Channel channel) {
        // The player is collapsed first, and the channel is selected and played 300 ms later.
        floatingPlayer.collapse();
        floatingPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentChannel(channel, true);
                playChannel(channel);
            }
        }, 300);
    }

    public void playChannelById(int channelId) {
        floatingPlayer.collapse();
        for (final Channel channel : channels) {
            // An id not in the list still collapses the player but plays nothing.
            if (channel.id == channelId) {
                floatingPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentChannel(channel, true);
                        playChannel(channel);
                    }
                }, 300);
                break;
            }
        }
    }

    @Subscribe
    public void onSwitchChannelCommand(SwitchChannelCommand evt) {
        setCurrentChannel(evt.channel, true);
        // Without force, the channel is only selected and shown, not played.
        if (evt.force) {
            playChannel(evt.channel);
        }
    }

    public void setCurrentChannel(Channel channel, boolean selectInList) {
        // currentChannel always changes, but the info fragment, the handler and the preview change
        // only when ChannelController reports a current show for the channel.
        currentChannel = channel;

        if (ChannelController.getCurrentShow(currentChannel) != null) {
            showChannelInfo(currentChannel);
            updateHandler.setChannel(currentChannel);
            BaseApplication.picassoInstance.load(currentChannel.previewImage).placeholder(previewImage.getDrawable()).into(previewImage);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void playChannel(Channel channel) {
        // Re-posting is skipped only while the same channel id is playing; after
        // PlayerEvent.Stopped the same channel can be started again.
        if (lastChannelId == channel.id && playerStarted) {
            return;
        }

        boolean found = false;
        // A channel missing from the loaded list, such as a removed sub-channel, is ignored.
        for (Channel c : channels) {
            if (c.id.equals(channel.id)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }

        lastChannelId = channel.id;

        // Gives the player the preview size, for example 648 x 364 on a 1080 px wide screen.
        Rect rect = new Rect(0, 0, previewWidth, previewHeight);
        // Posts currentChannel, so callers run setCurrentChannel first to make it match the
        // channel being checked above.
        BaseApplication.eventBus.post(new PlayChannelCommand(currentChannel, new Channels(channels), rect));
    }

    private void setFullScreenLayout(boolean fullscreenLayout) {
        // Returns early when the layout has not been inflated yet.
        if (playerContainer == null) {
            return;
        }
        if (fullscreenLayout) {
            // Full screen: the player fills the parent and both list views shrink to 0 x 0.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            playerContainer.setLayoutParams(params);
            channelListContainer.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            channelListPane.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));

        } else {
            // Preview layout: on a 1080 x 1920 screen the player is 648 x 364, the list container
            // 432 wide at full height, and the pane 648 x 1556 below the player.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            playerContainer.setLayoutParams(params);
            channelListContainer.setLayoutParams(new RelativeLayout.LayoutParams(Common.getScreenWidth() - previewWidth, -1));
            channelListPane.setLayoutParams(new RelativeLayout.LayoutParams(previewWidth, DimensionUtils.getScreenHeight(getActivity()) - previewHeight));
        }
    }


    @Subscribe
    public void onPlayerCommand(PlayerCommand cmd) {
        // Besides the layout, full screen hides the action bar, the header and both list views;
        // turning it off shows them again.
        if (cmd instanceof PlayerCommand.FullScreen) {
            if (PlayerCommand.FullScreen.class.cast(cmd).enabled) {
                setFullScreenLayout(true);
                actionBar.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                channelListPane.setVisibility(View.GONE);
                channelListContainer.setVisibility(View.GONE);
            } else {
                setFullScreenLayout(false);
                actionBar.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
                channelListPane.setVisibility(View.VISIBLE);
                channelListContainer.setVisibility(View.VISIBLE);
            }
        }
        // A minimize command expands the floating player.
        if (cmd instanceof PlayerCommand.Minimize) {
            floatingPlayer.expand();
        }
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        // Started gives the floating player its video view; Stopped clears it, shows the action
        // bar again and returns to the preview layout.
        if (event instanceof PlayerEvent.Started) {
            playerStarted = true;
            if (floatingPlayer != null) {
                floatingPlayer.setVideoView((VideoView) floatingPlayer.findViewById(R.id.video_player_view));
            }
        } else if (event instanceof PlayerEvent.Stopped) {
            if (floatingPlayer != null) {
                floatingPlayer.setVideoView(null);
            }
            playerStarted = false;
            if (actionBar != null) actionBar.setVisibility(View.VISIBLE);
            setFullScreenLayout(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_play:
                // While offlineMode is set, the player is collapsed first and playback starts 400
                // ms later; otherwise it starts at once.
                if (BaseApplication.offlineMode) {
                    floatingPlayer.collapse();
                    floatingPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playChannel(currentChannel);
                        }
                    }, 400);
                } else playChannel(currentChannel);
                break;
            case R.id.button_close:
                // Shows progress and requests the channel list again.
                loadChannels();
                break;
        }
    }

    @Override
    public void onSnapped() {
        ((MainActivity) getActivity()).closeOverlayFragment();
    }

    @Override
    public void onExpanded() {
        // offlineMode stays true until onCollapsed clears it; button_play reads it.
        BaseApplication.offlineMode = true;
        // The action bar state is 0 while expanded and 1 while collapsed; the content view fades
        // out and back in over 150 ms.
        if (((MainActivity) getActivity()).getActionBarManager() != null)
            ((MainActivity) getActivity()).getActionBarManager().setState(0);
        contentView.animate().alpha(0).setDuration(150).start();
    }

    @Override
    public void onCollapsed() {
        BaseApplication.offlineMode = false;
        if (((MainActivity) getActivity()).getActionBarManager() != null)
            ((MainActivity) getActivity()).getActionBarManager().setState(1);
        contentView.animate().alpha(1).setDuration(150).start();
    }

    @Override
    public void onSlide(float amount) {

        // The header fades as the amount grows: 0 keeps it opaque and 1 makes it fully
        // transparent.
        headerView.setAlpha(1 - amount);
    }
}
