/*
 * Phone screen combining a floating player panel, a preview image and a two-page pager, with the
 * info page at index 0 and the channel list at index 1, all fed by the channels
 * BaseChannelFragment loads. A future show in the arguments selects show-preview mode: the panel
 * is locked, the action bar is hidden, and any play request is posted as PlayEpgChannel before the
 * fragment removes itself. Otherwise the fragment plays channels by posting PlayChannelCommand.
 * onChannelsUpdated picks the current channel, feeds both pages and applies a pending reminder or
 * push channel, while bus events keep the layout and playerStarted in step.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.JetztImTvPageAdapter;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayEpgChannel;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.fragment.BaseChannelFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.renderables.ShowRenderable;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.FloatingPlayerLayout;
import de.ixvoza.mobiletv.view.TabPageIndicator;
import de.ixvoza.mobiletv.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class EpgPhoneFragment extends BaseChannelFragment implements View.OnClickListener,
        FloatingPlayerLayout.FloatingPlayerEvent {

    private View bottomPanel;

    private View actionBar;
    private View rootView;
    private View contentView;
    private FrameLayout previewContainer;
    private ImageView previewImage;
    private Channel carouselChannel;
    private Channel currentChannel;
    private Channel.Show futureShow;
    private ReminderEvent reminderEvent;
    private int currentChannelId;
    private boolean playerStarted;
    private int screenWidth;
    private int screenHeight;
    private String previousTitle;

    private View switchButton;
    private View arrowView;

    private ViewPager viewPager;

    private TabPageIndicator tabIndicator;


    private JetztImTvPageAdapter pageAdapter;

    /**
     * Reads the launch arguments, so getArguments() must not be null. Any entry may be absent. A
     * null futureShow selects the normal playing mode, and a non-null one selects the show-preview
     * mode that every later branch checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        carouselChannel = (Channel) args.getSerializable("playchannel.carusel");
        futureShow = (Channel.Show) args.getSerializable("future.show");
        reminderEvent = args.getParcelable(ReminderEvent.class.getName());
        previousTitle = args.getString("epg.prevtitle", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_epg_phone, container, false);
        actionBar = getActivity().findViewById(R.id.action_bar);

        ((MainActivity) getActivity()).getActionBarManager().getTitleView().setText(getString(R.string.epg_phone_title));

        progressView = rootView.findViewById(R.id.epg_phone_progress);
        errorView = TextView.class.cast(rootView.findViewById(R.id.epg_phone_error));

        // listView is inherited from BaseChannelFragment. Here it holds the FloatingPlayerLayout,
        // which reports expand, collapse, snap and slide back to this fragment.
        listView = rootView.findViewById(R.id.epg_phone_floating_player);
        ((FloatingPlayerLayout) listView).setFloatingPlayerEvent(this);

        contentView = rootView.findViewById(R.id.epg_phone_content);

        switchButton = rootView.findViewById(R.id.epg_phone_switch);
        switchButton.setOnClickListener(this);
        arrowView = rootView.findViewById(R.id.minimize);

        // In show-preview mode there is no channel switching. The back button gets the EPG title,
        // the floating panel is locked, and the arrow is turned 90 degrees, matching minimize,
        // which becomes a back press in this mode.
        if (futureShow != null) {
            switchButton.setVisibility(View.GONE);
            ((MainActivity) getActivity()).getActionBarManager().setBackEnabled(true);
            ((MainActivity) getActivity()).getActionBarManager().setBackTitle(getString(R.string.epg_back_title));
            ((FloatingPlayerLayout) listView).setLocked(true);
            arrowView.setRotation(90);
        } else {
            ((MainActivity) getActivity()).getActionBarManager().setBackEnabled(false);
        }

        previewImage = ImageView.class.cast(rootView.findViewById(R.id.epg_phone_preview_image));
        previewImage.setClickable(futureShow != null);

        rootView.findViewById(R.id.epg_phone_retry).setOnClickListener(this);
        previewContainer = FrameLayout.class.cast(rootView.findViewById(R.id.epg_phone_preview_container));

        // Every time this screen is opened, the stored fullscreen flag is reset to false and
        // written synchronously with commit.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit().putBoolean(Constants.playerFullscreenKey, false).commit();

        viewPager = ViewPager.class.cast(rootView.findViewById(R.id.fragmentPager));
        tabIndicator = TabPageIndicator.class.cast(rootView.findViewById(R.id.pagerindicator));

        pageAdapter = new JetztImTvPageAdapter(getChildFragmentManager(), this);

        bottomPanel = rootView.findViewById(R.id.epg_phone_bottom_panel);
        // The bottom panel is sized to the status bar height. onSlide fades it, and fullscreen
        // hides it.
        bottomPanel.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Common.getStatusBarHeight()));
        bindViews(rootView);

        return rootView;
    }

    /**
     * Sets a background colour while channels load. onChannelsUpdated clears it to 0, which is
     * transparent, once data is shown.
     */
    @Override
    protected void loadChannels() {
        super.loadChannels();

        rootView.setBackgroundColor(getResources().getColor(R.color.now_tv_background));
    }

    /**
     * ButterKnife.bind installs the minimize click handler. The activity's action bar hidden here
     * in show-preview mode is made visible again in onDestroyView.
     */
    private void bindViews(View rootView) {
        ButterKnife.bind(this, rootView);

        if (futureShow != null) {
            actionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the pager to fill the rest of the screen once the tab indicator has been laid out. For
     * example, a 1920 px screen, an indicator bottom of 300, a 608 px preview and dpToPx(5) of 15
     * give a pager height of 1920 - 300 - 608 - 15 = 997. The listener removes itself after the
     * first layout where both bottom and the preview height are positive, so later layouts don't
     * resize the pager again.
     */
    private void adjustViewPagerHeight() {
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom > 0 && previewContainer.getHeight() > 0) {
                    RelativeLayout.LayoutParams pagerParams = RelativeLayout.LayoutParams.class.cast(viewPager.getLayoutParams());
                    pagerParams.height = DimensionUtils.getScreenHeight(getActivity()) - bottom -
                            previewContainer.getHeight() - DimensionUtils.dpToPx(5);
                    viewPager.setLayoutParams(pagerParams);
                    tabIndicator.removeOnLayoutChangeListener(this);
                }
            }
        };

        tabIndicator.addOnLayoutChangeListener(listener);
    }

    /**
     * Collapses the floating panel, then after 300 ms shows the channel with playback and selects
     * it. showChannel has just set currentChannelId to this id, so selectChannel returns early
     * when the player has already started.
     */
    public void playChannelDelayed(final Channel channel) {
        ((FloatingPlayerLayout) listView).collapse();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showChannel(channel, true);
                selectChannel(channel);
            }
        }, 300);
    }

    /**
     * Works like playChannelDelayed, but looks the channel up by id in the loaded list. Only the
     * first match is played, and an unknown id only collapses the panel.
     */
    public void playChannelById(int channelId) {
        ((FloatingPlayerLayout) listView).collapse();
        for (final Channel channel : channels) {
            if (channel.id.intValue() == channelId) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showChannel(channel, true);
                        selectChannel(channel);
                    }
                }, 300);
                break;
            }
        }
    }

    /**
     * Bound to the arrow view by the generated binder. In show-preview mode it leaves the screen
     * through the activity's back handling, and otherwise it expands the floating panel.
     */
    @OnClick(R.id.minimize)
    public void minimize() {
        if (futureShow != null) {
            getActivity().onBackPressed();
        } else {
            ((FloatingPlayerLayout) listView).expand();
        }
    }

    /**
     * Skips the candidate when it is already current and either the player has started or no list
     * is loaded. Otherwise it looks the candidate up by id in channels and shows the list's own
     * instance with playback. An id that is not in the list does nothing.
     */
    public void selectChannel(Channel candidateChannel) {
        if (currentChannelId == candidateChannel.id.intValue() && (playerStarted || channels == null)) {
            return;
        }

        for (Channel channel : channels) {
            if (channel.id.equals(candidateChannel.id)) {
                showChannel(channel, true);
                break;
            }
        }

    }

    /**
     * Attaches the pager and indicator only once channels exist, and starts the one-shot height
     * adjustment.
     */
    @Override
    protected void onChannelsUpdated() {
        viewPager.setAdapter(pageAdapter);
        tabIndicator.setViewPagerDelay(viewPager);
        adjustViewPagerHeight();
        rootView.setBackgroundColor(0);

        // The carousel channel is played automatically only outside show-preview mode.
        boolean playCarousel = carouselChannel != null && futureShow == null;

        // The current channel comes from the carousel channel first, then the show's channel, then
        // the first list entry, if the list has one.
        if (carouselChannel != null) {
            BaseApplication.picassoInstance.load(carouselChannel.previewImage).resize(screenWidth, screenHeight).noFade().into(previewImage);
            currentChannel = carouselChannel;
        } else if (futureShow != null) {
            // assign channel for show
            for (int i = 0; i < channels.size(); i++) {
                // Links the show to the loaded channel with the same id, stopping at the first
                // match.
                if (channels.get(i).id.equals(futureShow.channelId)) {
                    futureShow.channel = channels.get(i);
                    break;
                }
            }

            currentChannel = futureShow.channel;
            // An empty image URL falls back to the channel logo. Either way the preview container
            // is made visible.
            if (TextUtils.isEmpty(futureShow.imageUrl)) {
                // show the channel logo
                previewContainer.setVisibility(View.VISIBLE);
                BaseApplication.picassoInstance.load(futureShow.channel.channelLogo).into(previewImage);
            } else {
                previewContainer.setVisibility(View.VISIBLE);
                BaseApplication.picassoInstance.load(futureShow.imageUrl).into(previewImage);
            }
        } else if (!channels.isEmpty()) {
            currentChannel = channels.get(0);
            BaseApplication.picassoInstance.load(currentChannel.previewImage).resize(screenWidth, screenHeight).
                    centerCrop().noFade().into(previewImage);
        }

        final List<ShowRenderable> renderables = new ArrayList<>();
        for (Channel channel : channels) {
            // The channel matching currentChannel goes to the info page. Before page 0's fragment
            // exists it is passed through the adapter, and on later updates it is set straight
            // into the existing fragment.
            if (channel.id.equals(currentChannel.id)) {
                if (pageAdapter.getFragmentAt(0) == null) {
                    pageAdapter.setSelectedShow(futureShow);
                    pageAdapter.setSelectedChannel(channel);
                } else {
                    ((JetzImTvInfoPhoneFragment) pageAdapter.getFragmentAt(0)).setChannel(channel);
                    ((JetzImTvInfoPhoneFragment) pageAdapter.getFragmentAt(0)).setShow(futureShow);
                }
            }
            renderables.add(new ShowRenderable(channel, this));
        }

        // The channel-list page gets the full list in the same two ways.
        if (pageAdapter.getFragmentAt(1) == null) {
            pageAdapter.setChannels(channels);
        } else {
            ((JetzImTvChannelListPhoneFragment) pageAdapter.getFragmentAt(1)).setChannels(channels);
        }

        if (playCarousel) {
            selectChannel(currentChannel);
        }

        // A reminder with startMode 1 selects its channel once. Its extra is then removed from both
        // the intent and the arguments, so later channel updates do not select it again. The
        // return also skips the push handling below.
        if (reminderEvent != null && reminderEvent.startMode == 1) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).id.equals(reminderEvent.channelId)) {
                    selectChannel(channels.get(i));
                    reminderEvent = null;
                    if (getActivity().getIntent().getExtras() != null) {
                        getActivity().getIntent().removeExtra(ReminderEvent.class.getName());
                    }
                    if (getArguments() != null) {
                        getArguments().remove(ReminderEvent.class.getName());
                    }
                    return;
                }
            }
        }

        // A push channel id is handled only while BaseApplication.debugMode is false, and an id of
        // -1 counts as no push. Setting debugMode to true and removing the extra stops later
        // updates from selecting the push channel again.
        if (getActivity().getIntent().hasExtra("PUSH_CHANNEL_ID") &&
                getActivity().getIntent().getIntExtra("PUSH_CHANNEL_ID", -1) != -1) {
            if (!BaseApplication.debugMode) {
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).id.equals(getActivity().getIntent().getIntExtra("PUSH_CHANNEL_ID", -1))) {
                        BaseApplication.debugMode = true;
                        selectChannel(channels.get(i));
                        getActivity().getIntent().removeExtra("PUSH_CHANNEL_ID");
                        break;
                    }
                }
            }
        }
    }

    /**
     * In show-preview mode this fragment removes itself and posts PlayEpgChannel instead of
     * playing. Otherwise it makes the channel current and loads its preview at small player size.
     * When play is true it posts PlayChannelCommand with the whole list and bounds of (0, 0, small
     * width, small height). The info page is told as well, if it has been created.
     */
    public void showChannel(Channel channel, boolean play) {
        if (futureShow != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            BaseApplication.eventBus.post(new PlayEpgChannel(channel));
        } else {
            Rect bounds = new Rect();
            Point smallSize = DimensionUtils.getSmallPlayerSize(getActivity());
            bounds.set(0, 0, smallSize.x, smallSize.y);

            currentChannel = channel;
            // Recorded for the check in selectChannel that skips the channel already current.
            currentChannelId = channel.id;

            switchButton.setVisibility(View.VISIBLE);
            BaseApplication.picassoInstance.load(channel.previewImage).resize(screenWidth, screenHeight).noFade().
                    centerCrop().into(previewImage);
            if (play) {
                BaseApplication.eventBus.post(new PlayChannelCommand(channel, new Channels(channels), bounds));
            }

            JetzImTvInfoPhoneFragment fragment = (JetzImTvInfoPhoneFragment) pageAdapter.getFragmentAt(0);
            if (fragment != null) {
                fragment.showChannel(currentChannel);
            }
        }
    }

    /**
     * Registering on the bus while attached is what lets onPlayerCommand and onPlayerEvent receive
     * events.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }

    /**
     * The preview container and every later Picasso resize use the small player size, so
     * screenWidth and screenHeight hold that size, not the display size. The preview image is also
     * loaded here, for the carousel channel or for the show's image when it has a URL.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout.LayoutParams params1 = RelativeLayout.LayoutParams.class.cast(previewContainer.getLayoutParams());
        Point size = DimensionUtils.getSmallPlayerSize(getActivity());
        params1.width = size.x;
        params1.height = size.y;

        screenWidth = size.x;
        screenHeight = size.y;

        previewContainer.setLayoutParams(params1);

        if (carouselChannel != null) {
            BaseApplication.picassoInstance.load(carouselChannel.previewImage).resize(screenWidth, screenHeight)
                    .centerCrop().into(previewImage);
        }
        if (futureShow != null && !TextUtils.isEmpty(futureShow.imageUrl)) {
            BaseApplication.picassoInstance.load(futureShow.imageUrl).resize(screenWidth, screenHeight)
                    .centerCrop().into(previewImage);
        }
    }

    /**
     * Undoes what this screen changed outside its own view. Show-preview mode disables the back
     * button again and makes the hidden action bar visible, while normal mode clears offlineMode
     * and puts the action bar in state 0. The inherited subscription is cancelled, and the earlier
     * title is restored when one was passed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (futureShow != null) {
            ((MainActivity) getActivity()).getActionBarManager().setBackEnabled(false);
            actionBar.setVisibility(View.VISIBLE);
        } else {
            BaseApplication.offlineMode = false;
            ((MainActivity) getActivity()).getActionBarManager().setState(0);
        }

        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (previousTitle != null) {
            ((MainActivity) getActivity()).getActionBarManager().getTitleView().setText(previousTitle);
        }
    }


    /**
     * Turning fullscreen on stretches the preview container to fill its parent and hides both
     * bars. Turning it off sets the width to the screen width and the height to 9/16 of it, so a
     * width of 1080 gives (int)(9720 / 16f) = 607. Minimize expands the floating panel.
     */
    @Subscribe
    public void onPlayerCommand(PlayerCommand event) {
        if (event instanceof PlayerCommand.FullScreen) {
            if (PlayerCommand.FullScreen.class.cast(event).enabled) {
                ViewGroup.MarginLayoutParams params = ViewGroup.MarginLayoutParams.class.cast(previewContainer.getLayoutParams());
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                previewContainer.setLayoutParams(params);
                actionBar.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams params = ViewGroup.MarginLayoutParams.class.cast(previewContainer.getLayoutParams());
                params.width = DimensionUtils.getScreenWidth(getActivity());
                params.height = (int) (params.width * 9 / 16f);
                previewContainer.setLayoutParams(params);
                actionBar.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
            }
        }

        if (event instanceof PlayerCommand.Minimize) {
            ((FloatingPlayerLayout) listView).expand();
        }
    }

    /**
     * Started hands the player's video view to the floating layout, sets playerStarted and shows
     * the channel whose id equals started.position with play false. The screen thus follows the
     * player without posting another PlayChannelCommand. Stopped clears both the flag and the
     * video view.
     */
    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        if (event instanceof PlayerEvent.Started) {
            ((FloatingPlayerLayout) listView).setVideoView((VideoView) listView.findViewById(R.id.video_player_view));
            playerStarted = true;
            PlayerEvent.Started started = PlayerEvent.Started.class.cast(event);
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).id.equals(started.position)) {
                    showChannel(channels.get(i), false);
                    return;
                }
            }
        } else if (event instanceof PlayerEvent.Stopped) {
            playerStarted = false;

            if (listView != null) {
                ((FloatingPlayerLayout) listView).setVideoView(null);
            }
        }
    }

    /**
     * Retry reloads channels, and the switch button reselects the current channel. While
     * offlineMode is set, which onExpanded does, the switch collapses the panel first and waits
     * 400 ms.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.epg_phone_retry) {
            loadChannels();
        } else if (view.getId() == R.id.epg_phone_switch) {
            if (BaseApplication.offlineMode) {
                ((FloatingPlayerLayout) listView).collapse();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectChannel(currentChannel);
                    }
                }, 400);
            } else {
                selectChannel(currentChannel);
            }
        }
    }


    /**
     * Outside show-preview mode, reloads the preview while skipping Picasso's memory cache, so a
     * refreshed image replaces the cached one. It also asks the channel-list page to refresh, if
     * that page exists.
     */
    @Override
    public void refreshChannels() {
        if (currentChannel != null && futureShow == null) {
            BaseApplication.picassoInstance.load(currentChannel.previewImage).resize(screenWidth, screenHeight).
                    memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().noFade().noPlaceholder().into(previewImage);
        }

        if (pageAdapter.getFragmentAt(1) != null) {
            ((JetzImTvChannelListPhoneFragment) pageAdapter.getFragmentAt(1)).refresh();
        }
    }

    /**
     * Snapping the floating panel closes this screen through the activity's overlay handling.
     */
    @Override
    public void onSnapped() {
        ((MainActivity) getActivity()).closeOverlayFragment();
    }

    @Override
    public void onExpanded() {
        // Expanding sets offlineMode, switches the action bar to mode 0 and fades the arrow out
        // over 150 ms. onCollapsed reverses all three.
        BaseApplication.offlineMode = true;
        if (((MainActivity) getActivity()).getActionBarManager() != null) {
            ((MainActivity) getActivity()).getActionBarManager().setState(0);
        }
        arrowView.animate().alpha(0.0f).setDuration(150).start();
    }

    @Override
    public void onCollapsed() {
        BaseApplication.offlineMode = false;
        if (((MainActivity) getActivity()).getActionBarManager() != null) {
            ((MainActivity) getActivity()).getActionBarManager().setState(1);
        }

        arrowView.animate().alpha(1.0f).setDuration(150).start();
    }

    /**
     * Fades the bottom panel as the floating panel slides. An offset of 0.25 gives an alpha of
     * 0.75, and an offset of 1 hides the panel fully.
     */
    @Override
    public void onSlide(float offset) {
        bottomPanel.setAlpha(1 - offset);
    }
}
