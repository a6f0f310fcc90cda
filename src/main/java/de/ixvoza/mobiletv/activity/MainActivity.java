/*
 * The main screen activity: it hosts the drawer, the content and the player fragments, and reacts
 * to event-bus messages. Play events build an argument bundle and put a PlayerFragment into
 * whichever container exists: a host fragment's child container, an EM detail fragment, or one of
 * the activity's own containers. Stop events search those same places in a fixed order. Back works
 * through a long chain of overlays before exiting on a second press within two seconds. Between
 * onResume and onPause a refresh runnable reloads the channel EPG, the two top competitions and
 * their match days, and reposts itself every three minutes; onDestroy unsubscribes, releases the
 * player manager and unregisters the screen receiver.
 */
package de.ixvoza.mobiletv.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.parse.ParsePush;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.BuildConfig;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.DeezerLoginManager;
import de.ixvoza.mobiletv.api.DeezerPlayerManager;
import de.ixvoza.mobiletv.broadcast.ConnectivityReceiver;
import de.ixvoza.mobiletv.broadcast.ScreenStatusReceiver;
import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.CompetitionController;
import de.ixvoza.mobiletv.controller.ConferenceController;
import de.ixvoza.mobiletv.controller.MatchDayController;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.controller.StreamAvailabilityController;
import de.ixvoza.mobiletv.controller.SubscriptionController;
import de.ixvoza.mobiletv.controller.TeamController;
import de.ixvoza.mobiletv.dialog.ReminderPlayDialog;
import de.ixvoza.mobiletv.dialog.ThrottledDialogFragment;
import de.ixvoza.mobiletv.event.ChannelsUpdated;
import de.ixvoza.mobiletv.event.DeezerLoginEvent;
import de.ixvoza.mobiletv.event.DeezerPlayerEvent;
import de.ixvoza.mobiletv.event.FanNavigation;
import de.ixvoza.mobiletv.event.LeagueSwitchedEvent;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.ScreenStatusChangedEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.fragment.AnimateOutFragment;
import de.ixvoza.mobiletv.fragment.BaseHomeFragment;
import de.ixvoza.mobiletv.fragment.HomeFragment;
import de.ixvoza.mobiletv.fragment.LiveStandingsContentFragment;
import de.ixvoza.mobiletv.fragment.MatchDayContentFragment;
import de.ixvoza.mobiletv.fragment.NavigationDrawerFragment;
import de.ixvoza.mobiletv.fragment.PlayerControlsFragment;
import de.ixvoza.mobiletv.fragment.PlayerFragment;
import de.ixvoza.mobiletv.fragment.TabletLiveFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.WebViewFragment;
import de.ixvoza.mobiletv.fragment.phone.HomePhoneFragment;
import de.ixvoza.mobiletv.managers.OlympiaSpecialManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.model.Competition;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchDay;
import de.ixvoza.mobiletv.model.MatchStreamInfos;
import de.ixvoza.mobiletv.model.Subscriber;
import de.ixvoza.mobiletv.model.Teams;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.skybungesliga.SkyBundesligaPageController;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.RESTConnector;

import java.util.ArrayList;
import java.util.List;

import netm.de.teaserview.model.Recommendation;

import org.joda.time.DateTime;

import rx.Observer;
import rx.Subscription;

public final class MainActivity extends BaseActivity {

    /**
     * Held as Object and cast to DemoPresentation where it is used. Only updatePresentationDisplay
     * sets it. It is cleared when the presentation is dismissed, replaced, or fails to show, so a
     * non-null value means a presentation is currently up.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Object presentation;
    /**
     * The system MediaRouter, set in onCreate only on non-production builds at API 17 or above.
     * When it stays null, registerMediaRouteCallback does nothing.
     */
    private Object mediaRouter;
    /**
     * Created once on the first registerMediaRouteCallback and reused on later resumes; onDestroy
     * removes it from the router.
     */
    private Object mediaRouteCallback;
    /**
     * Registered in onCreate for screen-off and user-present broadcasts and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private ScreenStatusReceiver screenStatusReceiver;
    /**
     * Listens for when presentations are dismissed.
     */
    private final DialogInterface.OnDismissListener onDismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This is an identity check: only the presentation currently held is
                    // forgotten. A late dismissal of an older, already replaced dialog leaves the
                    // newer reference in place.
                    if (dialog == presentation) {
                        presentation = null;
                    }
                }
            };

    /**
     * Builds the player arguments from the event and adds a PlayerFragment either under the
     * event's host fragment or in the activity's own layout.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onPlayRequestEvent(PlayRequestEvent event) {
        // handlePlayerBack runs first so that a player already showing is closed before the new
        // one is added; on tablets it also posts a StopRequestEvent. When it reports that no
        // activity-level player was found, the stored fullscreen flag is reset unless the controls
        // fragment is in fullscreen.
        if (!handlePlayerBack()) {
            maybeClearPlaybackFlag();
        }
        Bundle args = new Bundle();
        // The event's autoPlay value travels under the key IsRecap; the player reads it under that
        // key.
        args.putBoolean("IsRecap", event.autoPlay);
        // Without explicit bounds, the rectangle comes from getPlayerBounds: the placeholder's
        // position on tablets, or the small player size on phones.
        args.putParcelable("Bounds", event.bounds != null ? event.bounds : getPlayerBounds());
        args.putBoolean("playchannel.fullscreen", event.fullScreen);
        args.putSerializable(MatchData.class.getName(), event.matchData);
        // With no channel in the event, the channel the activity was started with is used. That is
        // null when the intent carries no Channel extra.
        if (event.channel == null) {
            args.putSerializable(Channel.class.getName(), getIntent().getSerializableExtra(Channel.class.getName()));
        } else {
            args.putSerializable(Channel.class.getName(), event.channel);
        }
        // channels is the last EPG list from the refresh runnable. Before the first load it is
        // null, and the key is left out of the arguments.
        if (channels != null) {
            args.putSerializable("Sub" + Channels.class.getName(), new Channels(channels));
        }

        // The player goes into the host's child container, and the host is remembered so that
        // onStopRequestEvent looks there first.
        if (event.fragment != null) {
            event.fragment
                    .getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.player_container, Fragment.instantiate(this, PlayerFragment.class.getName(), args), Tags.playerTag)
                    .commit();
            playerHostFragment = event.fragment;
        } else {
            // The live container is used when the current layout has one; otherwise the generic
            // player container is used.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace((findViewById(R.id.live_player_container) == null) ? R.id.player_container : R.id.live_player_container,
                            Fragment.instantiate(this, PlayerFragment.class.getName(), args), Tags.playerTag)
                    .commit();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onPlayChannelCommand(final PlayChannelCommand command) {
        if (!handlePlayerBack()) {
            maybeClearPlaybackFlag();
        }

        Bundle args = new Bundle();

        if (command.channels != null) {
            // Removes non-playable channels from a copy of the list, which the command's Channels
            // then hold; the sender's own list, which its screen shows, stays whole.
            Iterables.removeIf(command.channels.items = new ArrayList<Channel>(command.channels.items), new Predicate<Channel>() {
                @Override
                public boolean apply(Channel input) {
                    return !input.canPlay;
                }
            });
        }

        // Same fallback as in onPlayRequestEvent: the command's bounds if given, otherwise
        // getPlayerBounds.
        args.putParcelable("Bounds", command.bounds != null ? command.bounds : getPlayerBounds());
        args.putSerializable(Channel.class.getName(), command.channel);
        args.putSerializable(Channels.class.getName(), command.channels);

        // An EM detail fragment, when present, hosts the player in its own child container, ahead
        // of any activity container. playerHostFragment is not set here, so onStopRequestEvent
        // reaches this player through its EM detail branch.
        Fragment parentFragment = getSupportFragmentManager().findFragmentByTag(Tags.emDetailTag);
        if (parentFragment != null) {
            parentFragment.getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.em_detail_player_container, Fragment.instantiate(BaseApplication.instance, PlayerFragment.class.getName(), args), Tags.playerTag)
                    .commit();
        } else {
            // The container is picked in order: live container, then show-detail container, then
            // the generic player container. For example, a layout with only a show-detail
            // container gets the player there.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace((findViewById(R.id.live_player_container) != null) ? R.id.live_player_container :
                                    ((findViewById(R.id.show_detail_player_container) != null) ? R.id.show_detail_player_container : R.id.player_container),
                            Fragment.instantiate(BaseApplication.instance, PlayerFragment.class.getName(), args), Tags.playerTag)
                    .commit();
        }
    }

    /**
     * Finds the current player and calls resetPlayer on it before removing it. It looks in order:
     * the remembered host fragment, the show-details dialog, the EM detail fragment, and last the
     * activity's own manager.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onStopRequestEvent(StopRequestEvent event) {
        Fragment playerFragment = null;
        // A player under the host from onPlayRequestEvent ends the search at once. When the host
        // holds no player, the search goes on to the other places.
        if (playerHostFragment != null) {
            playerFragment = playerHostFragment.getChildFragmentManager()
                    .findFragmentByTag(Tags.playerTag);
            if (playerFragment != null) {
                ((PlayerFragment) playerFragment).resetPlayer();
                playerHostFragment.getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
                return;
            }
        }
        // When the show-details dialog exists, the search stops at its child manager, even if that
        // manager holds no player.
        Fragment showDetailsDialog = getSupportFragmentManager().findFragmentByTag(Tags.showDetailsDialogTag);
        if (showDetailsDialog != null) {
            playerFragment = showDetailsDialog.getChildFragmentManager().findFragmentByTag(Tags.playerTag);
            if (playerFragment != null) {
                ((PlayerFragment) playerFragment).resetPlayer();
                showDetailsDialog.getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
            }
        } else {
            Fragment emFragment = getSupportFragmentManager().findFragmentByTag(Tags.emDetailTag);
            if (emFragment != null) {
                playerFragment = emFragment.getChildFragmentManager().findFragmentByTag(Tags.playerTag);
                if (playerFragment != null) {
                    ((PlayerFragment) playerFragment).resetPlayer();
                    emFragment.getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
                }
            } else {
                playerFragment = getSupportFragmentManager().findFragmentByTag(Tags.playerTag);
                if (playerFragment != null) {
                    ((PlayerFragment) playerFragment).resetPlayer();
                    getSupportFragmentManager().beginTransaction().remove(playerFragment).commit();
                }
            }
        }
    }

    /**
     * Reloads the visible content for the new league. Nothing happens when no content fragment is
     * tagged.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onLeagueSwitched(LeagueSwitchedEvent event) {
        Fragment contentFragment = getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
        if (contentFragment != null) {
            if (contentFragment instanceof TabletLiveFragment) {
                getIntent().getExtras();
                // The running player is stopped through the bus before the conference data is
                // cleared and loaded again.
                BaseApplication.eventBus.post(new StopRequestEvent());
                ConferenceController.clearConference();
                ((TabletLiveFragment) contentFragment).loadConference();
            } else if (contentFragment instanceof LiveStandingsContentFragment) {
                // Live standings and match-day screens are replaced by fresh instances so they
                // load for the newly chosen league. Any other content fragment is passed to
                // replace as the same instance.
                contentFragment = Fragment.instantiate(BaseApplication.instance, LiveStandingsContentFragment.class.getName());
            } else if (contentFragment instanceof MatchDayContentFragment) {
                contentFragment = Fragment.instantiate(BaseApplication.instance, MatchDayContentFragment.class.getName());
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The live standings overlay is removed in the same transaction, so it does not stay
            // on top of the new content.
            Fragment ls = getSupportFragmentManager().findFragmentByTag(Tags.liveStandingsTag);
            if (ls != null) {
                transaction.remove(ls);
            }
            transaction.replace(R.id.main_container, contentFragment, Tags.contentTag).commit();
        }
    }

    /**
     * Set by onPlayRequestEvent when the event names a host fragment, and checked first by
     * onStopRequestEvent.
     */
    private Fragment playerHostFragment;
    /**
     * The View representing the main ActionBar
     */
    private android.view.View actionBarView;
    /**
     * Created in onCreate and posted two seconds after each onResume. It reposts itself every
     * 180000 ms, which is three minutes, and onPause removes it.
     */
    private Runnable refreshRunnable;
    /**
     * Each of these three fields holds the most recent subscription of its kind; onDestroy
     * unsubscribes whichever are set.
     */
    private Subscription matchDaySubscription;
    private Subscription secondMatchDaySubscription;
    private Subscription streamAvailabilitySubscription;
    /**
     * Filled lazily by the refresh runnable, which reads the stored competition and season ids
     * from it.
     */
    private SharedPreferences preferences;
    private DrawerLayout drawerLayout;
    /**
     * Set when the exit toast is shown. A Back press less than 2000 ms later finishes the
     * activity. It starts at zero, so the first press can never finish: 0 + 2000 is far below the
     * current time.
     */
    private long lastBackPressTime;

    /**
     * The latest EPG list. It is handed to new players and to ReminderPlayDialog, and it is null
     * until the first refresh delivers data.
     */
    private List<Channel> channels;

    /**
     * Asked for the subscriber on each onResume; the result drives the throttling dialog and two
     * stored promo flags.
     */
    protected final SubscriptionController subscriptionController = new SubscriptionController() {

        @Override
        public void onSubscriberResult(final Subscriber subscriber) {
            if (subscriber != null) {
                // The throttled dialog appears only when the connection is mobile data alone and
                // the subscriber is marked throttled.
                if (ConnectivityReceiver.isMobileDataOnly() && subscriber.isThrottled) {
                    ThrottledDialogFragment df = new ThrottledDialogFragment();
                    df.show(getSupportFragmentManager(), Tags.errorDialogTag);
                }
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                @SuppressLint("CommitPrefEdits") Editor editor = pref.edit();
                editor.putBoolean(Constants.sky12MKey, subscriber.sky12mPromoAvailable);
                // The aruba flag is written only when it is true, so a later false result never
                // overwrites a stored true here.
                if (subscriber.isAruba) {
                    editor.putBoolean(Constants.arubaKey, subscriber.isAruba);
                }
                // commit writes synchronously, so the flags are stored before this callback
                // returns.
                editor.commit();
            }
        }
    };

    public ActionBarManager getActionBarManager() {
        return actionBarManager;
    }

    /**
     * Created in onCreate. onResume registers it and onPause unregisters it, so it must exist
     * before the first resume.
     */
    protected ActionBarManager actionBarManager;

    private SystemBarTintManager tintManager;

    /**
     * The status bar tint of this activity, made on first use.
     */
    public SystemBarTintManager getTintManager() {
        if (tintManager == null) {
            tintManager = new SystemBarTintManager(this);
        }
        return tintManager;
    }

    /**
     * Keeps the stored fullscreen flag only while the controls fragment exists and reports
     * fullscreen; in every other case the flag is cleared. For example, with no controls fragment
     * added, the flag becomes false.
     */
    private void maybeClearPlaybackFlag() {
        PlayerControlsFragment controlsFragment = (PlayerControlsFragment) getSupportFragmentManager().findFragmentByTag(Tags.playerControlsTag);
        if (controlsFragment == null || !controlsFragment.isFullScreen) {
            clearPlaybackFlag();
        }
    }

    /**
     * Uses a synchronous commit, so the player sees false as soon as this returns.
     */
    private void clearPlaybackFlag() {
        @SuppressLint("CommitPrefEdits") Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit();
        editor.putBoolean(Constants.playerFullscreenKey, false);
        editor.commit();
    }

    /**
     * Closes or stops the current player and returns whether an activity-level player fragment was
     * found. Players inside child managers are not counted in the result. In offline mode it
     * returns false and changes nothing.
     */
    public boolean handlePlayerBack() {
        if (BaseApplication.offlineMode) {
            return false;
        }

        Fragment playerFragment = getSupportFragmentManager().findFragmentByTag(Tags.playerTag);

        if (playerFragment != null) {
            setRequestedOrientation(DimensionUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // On tablets, the StopRequestEvent reaches players in host fragments, dialogs and EM
        // detail fragments too. The return value still reflects only the activity-level player.
        if (DimensionUtils.isTablet()) {
            BaseApplication.eventBus.post(new StopRequestEvent());

            if (playerFragment != null) {
                setRequestedOrientation(DimensionUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // The keep-screen-on flag is cleared whenever playback is stopped this way.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            return playerFragment != null;
        } else {
            if (playerFragment != null) {


                // A fullscreen phone player stays in place with refreshed controls, but only while
                // analyticsEnabled is true. onPause sets that flag to false before calling here,
                // so when pausing, even a fullscreen player is stopped and removed.
                if (((PlayerFragment) playerFragment).isFullscreen() && BaseApplication.analyticsEnabled) {
                    ((PlayerFragment) playerFragment).updateControls();
                } else {
                    ((PlayerFragment) playerFragment).stopPlayback();
                    getSupportFragmentManager().beginTransaction().remove(playerFragment).commit();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            return playerFragment != null;
        }
    }

    /**
     * Removes the floating player, if there is one, and reports whether it did.
     */
    public boolean closeOverlayFragment() {
        boolean handled = false;

        @SuppressLint("CommitTransaction") Fragment overlayFragment = getSupportFragmentManager().findFragmentByTag(Tags.floatingPlayerTag);

        if (overlayFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(overlayFragment).commit();
            // offlineMode must be cleared before handlePlayerBack. While offlineMode is true, that
            // method returns at once and would leave any player untouched.
            BaseApplication.offlineMode = false;
            handlePlayerBack();
            handled = true;
        }

        return handled;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onPlayerEventChanged(DeezerPlayerEvent event) {
        // When the music player reports STARTED, the floating overlay is closed.
        if (event.getPlayerEvent() == DeezerPlayerEvent.PlayerEvent.STARTED) {
            closeOverlayFragment();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onScreenStatusChanged(final ScreenStatusChangedEvent event) {

        // Pauses playback when the screen comes on while the activity is paused: analyticsEnabled
        // is false between onPause and the next onResume.
        if (event.isScreenOn() && !BaseApplication.analyticsEnabled) {
            DeezerPlayerManager.withListener(null).pause();
        }
    }

    /**
     * Returns where a new player should appear. With no placeholder view, the rectangle stays
     * empty at (0,0,0,0).
     */
    private Rect getPlayerBounds() {
        Rect bounds = new Rect();

        View playerPlaceholder = findViewById(R.id.player_placeholder);
        if (playerPlaceholder != null) {
            // getHitRect gives the placeholder's position within its parent. It is then moved down
            // by the action bar height plus the status bar height. For example, a top of 100 px
            // with a 112 px action bar and a 48 px status bar ends at 260 px.
            playerPlaceholder.getHitRect(bounds);

            final TypedValue tv = new TypedValue();
            // If the theme has no actionBarSize, no offset is added.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                bounds.offset(0, actionBarHeight + Common.getStatusBarHeight());
            }
        }

        // On phones the placeholder result is thrown away and replaced by the small player size,
        // anchored at the origin.
        if (!DimensionUtils.isTablet()) {
            Point playerSize = DimensionUtils.getSmallPlayerSize(this);
            bounds.set(0, 0, playerSize.x, playerSize.y);
        }

        return bounds;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // this is phone view -> override user rotation.
        if (!DimensionUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The drawer and its screens take their arguments from the intent's extras, which a plain
        // launch from the launcher does not have.
        if (getIntent().getExtras() == null) {
            getIntent().putExtras(new Bundle());
        }

        // onReminderEvent checks this flag; onDestroy sets it back to false.
        BaseApplication.sdkInitialized = true;

        setContentView(R.layout.main_activity);

        // Must exist before onResume, which registers it, and before onBackPressed uses it.
        actionBarManager = new ActionBarManager(this);

        actionBarView = findViewById(R.id.action_bar);

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Loaded here on first use, because onCreate does not set it.
                if (preferences == null) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                }

                // Loads the EPG for the current time. Each result replaces channels and is
                // broadcast as ChannelsUpdated.
                ChannelController.getChannelEpg(new DateTime(), true)
                        .subscribe(new AbstractObserver<List<Channel>>() {
                            @Override
                            public void onNext(List<Channel> channels) {
                                handleChannels(channels);
                            }

                            public void handleChannels(List<Channel> _channels) {
                                channels = _channels;
                                BaseApplication.eventBus.post(new ChannelsUpdated(channels));
                                // The reminder stays in the intent but is marked consumed and
                                // written back. Type 1 navigates to menu index 3; any other
                                // target goes to the drawer's default menu index.
                                if (getIntent().hasExtra(ReminderEvent.class.getName()) && getIntent().getParcelableExtra(ReminderEvent.class.getName()) != null && channels != null
                                        && ((ReminderEvent) getIntent().getParcelableExtra(ReminderEvent.class.getName())).consumed != 1) {
                                    ReminderEvent reminderEvent = getIntent().getParcelableExtra(ReminderEvent.class.getName());
                                    reminderEvent.consumed = 1;
                                    reminderEvent.startMode = 1;
                                    getIntent().putExtra(ReminderEvent.class.getName(), reminderEvent);

                                    if (reminderEvent.type == 1) {
                                        BaseApplication.eventBus.post(new NavigateCommand(3, 0));
                                    } else {
                                        BaseApplication.eventBus.post(new NavigateCommand(NavigationDrawerFragment.defaultMenuIndex, 0));
                                    }
                                }
                                // The list is handed to BulkContentController after the reminder
                                // check.
                                BulkContentController.prepareChannels(channels);

                                // Unlike the reminder, this extra is neither marked nor removed,
                                // so the check runs again on every refresh while the intent still
                                // holds it.
                                if (getIntent().hasExtra("PUSH_CHANNEL_ID") &&
                                        getIntent().getIntExtra("PUSH_CHANNEL_ID", -1) != -1 &&
                                        !BaseApplication.debugMode) {
                                    BaseApplication.eventBus.post(new NavigateCommand(3, 0));
                                }
                            }
                        });

                // Stores the two leagues' competition and season ids that the match-day loaders read
                // and fills the team table with their teams (null when the competitions fail).
                CompetitionController.getTopCompetitions().subscribe(new AbstractObserver<Pair<Competition, Competition>>() {
                    @Override
                    public void onNext(Pair<Competition, Competition> top) {
                        // When the result is null, nothing is stored, and the match-day loaders
                        // below keep reading whatever ids were saved before.
                        if (top == null) return;
                        preferences.edit().putInt(Constants.competitionIdKey, top.first.competitionId).putInt(Constants.seasonIdKey, top.first.seasonId)
                                .putInt(Constants.competition2IdKey, top.second.competitionId).putInt(Constants.season2IdKey, top.second.seasonId).apply();
                        TeamController.loadTeams(top.first.competitionId, top.first.seasonId, new AbstractObserver<Teams>() {});
                        TeamController.loadTeams(top.second.competitionId, top.second.seasonId, new AbstractObserver<Teams>() {});
                    }
                });

                // Reads ids saved by an earlier competitions result. When none has been stored
                // yet, both default to -1. Both leagues share matchDayObserver.
                matchDaySubscription = MatchDayController.subscribeMatchDay(preferences.getInt(Constants.competitionIdKey, -1),
                        preferences.getInt(Constants.seasonIdKey, -1), null, matchDayObserver, true);

                secondMatchDaySubscription = MatchDayController.subscribeMatchDay(preferences.getInt(Constants.competition2IdKey, -1),
                        preferences.getInt(Constants.season2IdKey, -1), null, matchDayObserver, true);

                // Any pending copy is removed before the next one is scheduled, so at most one
                // copy of the runnable is waiting. For example, after onResume the first run
                // happens at +2 s and the next at +182 s.
                BaseApplication.mainHandler.removeCallbacks(this);
                BaseApplication.mainHandler.postDelayed(this, 180000L);
            }
        };

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer layout itself is kept from taking focus in touch mode.
        drawerLayout.setFocusableInTouchMode(false);

        String installReferrer = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getString("intall_referrer", "");
        // A stored install referrer is sent on each creation while it is non-empty; nothing here
        // clears it.
        if (!installReferrer.isEmpty()) {
            new RESTConnector(BaseApplication.instance).sendAppDownloadRequest(installReferrer);
        }

        // One second after creation, the overlay container's width is set to
        // DimensionUtils.getRemainingWidth for this activity.
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View container = findViewById(R.id.overlay_container);
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.width = DimensionUtils.getRemainingWidth(MainActivity.this);
            }
        }, 1000);

        ParsePush.subscribeInBackground("user_identified");

        // The media router is fetched only on non-production builds at API 17 or above. Without
        // it, no presentation is ever shown.
        if (!Constants.isProductionBuild && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.mediaRouter = getSystemService(Context.MEDIA_ROUTER_SERVICE);
        }

        screenStatusReceiver = new ScreenStatusReceiver();

        // Screen-off and user-present broadcasts feed screenStatusReceiver until onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        this.registerReceiver(screenStatusReceiver, intentFilter);

        // The selected home page position starts at 0 on each creation.
        PreferencesManager.getInstance().putInt(Constants.selectedHomePagePosKey, 0);


        OlympiaSpecialManager.loadDays();

        // SkyBundesligaPageController gets this activity's fragment manager for its own
        // transactions.
        SkyBundesligaPageController.setFragmentManager(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Adjust.onResume();

        // While casting is active, the music stream is muted; onPause unmutes it.
        if (BaseApplication.getCastingActive()) {
            BaseApplication.getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        actionBarManager.register();

        subscriptionController.fetchSubscriber();

        // Acts as a "resumed" flag for handlePlayerBack, onScreenStatusChanged and
        // onReminderEvent. onPause sets it back to false.
        BaseApplication.analyticsEnabled = true;

        //reload data
        BaseApplication.mainHandler.postDelayed(refreshRunnable, 2000);

        // The media route callback is registered for every build flavor except one.
        if (!BuildConfig.FLAVOR.equals("vodafoneBarrierFree")) {
            registerMediaRouteCallback();
        }

        DeezerLoginManager.refreshSession(this);

        // Posted to the drawer's view so it runs after the view is attached and after the drawer's
        // own start post (views run their pending posts in tree order). The URL extra is
        // removed afterwards so the web view opens only once per push. Adding to the back stack
        // lets Back return to the previous content.
        if (getIntent().hasExtra("PUSH_WEBVIEW_URL") &&
                !TextUtils.isEmpty(getIntent().getStringExtra("PUSH_WEBVIEW_URL"))) {
            findViewById(R.id.navigation_drawer).post(new Runnable() {
                @Override
                public void run() {
                    Bundle args = new Bundle();
                    args.putString("openwebview.url", getIntent().getStringExtra("PUSH_WEBVIEW_URL"));
                    args.putString("openwebview.title", getIntent().getStringExtra("PUSH_WEBVIEW_TITLE"));
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.main_container,
                                    Fragment.instantiate(BaseApplication.instance, WebViewFragment.class.getName(), args),
                                    Tags.contentTag)
                            .addToBackStack(null)
                            .commit();

                    // The URL is removed only after the fragment is committed, so a later resume
                    // does not open the same page again.
                    getIntent().removeExtra("PUSH_WEBVIEW_URL");
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared before handlePlayerBack so that a fullscreen phone player is removed rather than
        // kept.
        BaseApplication.analyticsEnabled = false;

        // The default orientation is restored, fullscreen is turned off through the bus, and the
        // stored flag is cleared before the player is closed.
        setRequestedOrientation(DimensionUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseApplication.eventBus.post(new PlayerCommand.FullScreen(false));
        clearPlaybackFlag();
        handlePlayerBack();

        Adjust.onPause();

        BaseApplication.getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);

        actionBarManager.unregister();

        // Stops the periodic refresh; the next onResume schedules it again.
        BaseApplication.mainHandler.removeCallbacks(refreshRunnable);

        DeezerPlayerManager deezerPlayerManager = DeezerPlayerManager.withListener(null);
        if (deezerPlayerManager != null) {
            // Playback is paused unless all of these hold: a user is logged in, the session is
            // valid, the user's status is 1 or more, and the screen is off. For example, a valid
            // user with status 1 keeps playing when the screen turns off, but pauses when the app
            // is only put in the background with the screen on.
            if (DeezerLoginManager.getCurrentUser() == null
                    || !DeezerLoginManager.isSessionValid()
                    || DeezerLoginManager.getCurrentUser().status < 1
                    || ((android.os.PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                deezerPlayerManager.pause();
            }
        }
    }

    @SuppressWarnings("ArraysAsListWithZeroOrOneArgument")
    @Override
    public void onBackPressed() {
        // A player is closed first. On phones, an open match-day meta box is also removed and the
        // normal action bar is restored.
        if (handlePlayerBack()) {
            if (!DimensionUtils.isTablet()) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tags.matchDayMetaBoxTag);
                if (fragment != null) {
                    actionBarManager.setBackMode(false);
                    actionBarManager.setupForView(R.id.action_normal);
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        } else if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            finish();
        } else if (BaseApplication.offlineMode || !closeOverlayFragment()) {
            Fragment liveStandingsFragment = getSupportFragmentManager().findFragmentByTag(Tags.liveStandingsTag);
            if (liveStandingsFragment != null) {
                actionBarManager.setBackMode(false);
                // The live standings overlay is replaced by an AnimateOutFragment under the same
                // tag, so it slides out instead of disappearing.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                        .replace(R.id.overlay_container,
                                Fragment.instantiate(this, AnimateOutFragment.class.getName()),
                                Tags.liveStandingsTag)
                        .commit();
            } else {
                Fragment showDetailsFragment = getSupportFragmentManager().findFragmentByTag(Tags.showDetailsTag);
                if (showDetailsFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(showDetailsFragment).commit();
                } else {
                    // On phones, an open match-day meta box is closed before any back-stack
                    // handling.
                    if (!DimensionUtils.isTablet()) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tags.matchDayMetaBoxTag);
                        if (fragment != null) {
                            actionBarManager.setBackMode(false);
                            actionBarManager.setupForView(R.id.action_normal);
                            getSupportFragmentManager().beginTransaction().remove(fragment).commit();

                            return;
                        }
                    }

                    // Inside the music screens, Back pops to the level above the current one. From
                    // the register screen it pops up to and including the player, if there is one,
                    // otherwise up to and including the playlist player.
                    if (getSupportFragmentManager().findFragmentByTag(Tags.deezerRegisterTag) != null) {
                        String popTag = Tags.deezerPlaylistPlayerTag;
                        if (getSupportFragmentManager().findFragmentByTag(Tags.deezerPlayerTag) != null) {
                            popTag = Tags.deezerPlayerTag;
                        }
                        getSupportFragmentManager().popBackStack(popTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else if (getSupportFragmentManager().findFragmentByTag(Tags.deezerPlayerTag) != null) {
                        getSupportFragmentManager().popBackStack(Tags.deezerPlaylistPlayerTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else if (getSupportFragmentManager().findFragmentByTag(Tags.deezerPlaylistPlayerTag) != null) {
                        getSupportFragmentManager().popBackStack(Tags.deezerStartPageTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else if (getSupportFragmentManager().findFragmentByTag(Tags.deezerYoutubeSessionTag) != null) {
                        getSupportFragmentManager().popBackStack(Tags.deezerStartPageTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else if (getSupportFragmentManager().findFragmentByTag(Tags.emDetailTag) != null) {
                        getSupportFragmentManager().popBackStack();
                    } else if (getSupportFragmentManager().findFragmentByTag(Tags.blDetailTag) != null) {
                        getSupportFragmentManager().popBackStack();
                    } else {

                        Fragment infoContentFragment = getSupportFragmentManager().findFragmentByTag(Tags.infoContentTag);
                        if (infoContentFragment != null) {
                            // On tablets, the info screen is removed without a back-stack entry,
                            // and the app navigates to menu index 1. On phones it is popped.
                            if (DimensionUtils.isTablet()) {
                                getSupportFragmentManager().beginTransaction().remove(infoContentFragment).commitAllowingStateLoss();
                                BaseApplication.eventBus.post(new NavigateCommand(1, 0));
                            } else {
                                getSupportFragmentManager().popBackStack();
                            }
                        } else if (getSupportFragmentManager().findFragmentByTag(Tags.netzkinoDetailTag) != null) {
                            getSupportFragmentManager().popBackStack();
                        } else if (getSupportFragmentManager().findFragmentByTag(Tags.blDetailTag) != null) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            // An open drawer is closed before anything else at this level.
                            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                drawerLayout.closeDrawer(Gravity.LEFT);
                            } else if (getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV) != null) {
                                // The zapping screen overlays the content: Back leaves it for Home.
                                BaseApplication.eventBus.post(new NavigateCommand(1, 0));
                            } else {
                                // Only a home content fragment leads toward exiting; any other
                                // content goes back to home or to the stored in-app location.
                                Fragment f = getSupportFragmentManager().findFragmentByTag(Tags.contentTag);
                                if (f instanceof BaseHomeFragment) {
                                    if (handlePlayerBack()) {
                                        if (!DimensionUtils.isTablet()) {
                                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tags.matchDayMetaBoxTag);
                                            if (fragment != null) {
                                                actionBarManager.setBackMode(false);
                                                actionBarManager.setupForView(R.id.action_normal);
                                                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                                            }
                                        }
                                    } else if (BaseApplication.offlineMode) {
                                        closeOverlayFragment();
                                    } else {
                                        // Arms the double-press exit: the next Back within two
                                        // seconds reaches finish.
                                        Toast.makeText(this, getString(R.string.back_again_to_exit), Toast.LENGTH_SHORT).show();
                                        lastBackPressTime = System.currentTimeMillis();
                                    }
                                }
                                else {
                                    // When BaseApplication.userAgent is set, Back posts an in-app
                                    // navigation recommendation with that value as its link,
                                    // instead of rebuilding home.
                                    if (BaseApplication.userAgent !=  null){
                                        Recommendation r = new Recommendation();
                                        r.type = Recommendation.Type.IN_APP_NAV;
                                        r.linkLocation = BaseApplication.userAgent;
                                        BaseApplication.eventBus.post(new FanNavigation(r));
                                        actionBarManager.setBackMode(false);
                                    } else {
                                        // The extras are never null here, because onCreate puts an
                                        // empty bundle into an intent that has none.
                                        Bundle args = getIntent().getExtras();
                                        Fragment contentFragment = DimensionUtils.isTablet() ? Fragment.instantiate(BaseApplication.instance, HomeFragment.class.getName(), args) :
                                                Fragment.instantiate(BaseApplication.instance, HomePhoneFragment.class.getName(), args);
                                        getSupportFragmentManager()
                                                .beginTransaction()
                                                .replace(R.id.main_container, contentFragment, Tags.contentTag)
                                                .commit();

                                        // Menu item 1 is selected in the drawer so that it matches
                                        // the home content just shown.
                                        NavigationDrawerFragment ndf = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
                                        if (ndf != null) ndf.selectMenuItem(1);
                                        actionBarManager.setupForView(R.id.action_home);
                                        actionBarManager.setBackMode(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The three subscriptions are released here, not in onPause, so they stay active while the
        // activity is in the background.
        if (matchDaySubscription != null) {
            matchDaySubscription.unsubscribe();
        }

        if (secondMatchDaySubscription != null) {
            secondMatchDaySubscription.unsubscribe();
        }

        if (streamAvailabilitySubscription != null) {
            streamAvailabilitySubscription.unsubscribe();
        }

        DeezerPlayerManager deezerPlayerManager = DeezerPlayerManager.withListener(null);
        if (deezerPlayerManager != null) {
            deezerPlayerManager.release();
        }

        // From now on, onReminderEvent ignores reminders.
        BaseApplication.sdkInitialized = false;

        if (mediaRouteCallback != null) {
            ((MediaRouter) mediaRouter).removeCallback((MediaRouter.Callback) mediaRouteCallback);
        }

        // Matches the registerReceiver call in onCreate; it would fail if onCreate had not
        // registered the receiver.
        unregisterReceiver(screenStatusReceiver);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerMediaRouteCallback() {
        // Requires API 16 and a router. The router exists only on the builds selected in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mediaRouter != null) {
            // The callback is built once. Selecting a route, unselecting one, or changing a
            // route's display all lead to the same recomputation.
            if (mediaRouteCallback == null) mediaRouteCallback = new MediaRouter.SimpleCallback() {
                @Override
                public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                    updatePresentationDisplay();
                }

                @Override
                public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                    updatePresentationDisplay();
                }

                @Override
                public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                    updatePresentationDisplay();
                }
            };
            ((MediaRouter) mediaRouter).addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, (MediaRouter.Callback) mediaRouteCallback);

            // Show the initial route.
            updatePresentationDisplay();
        }
    }

    /**
     * Works out the display of the selected live-video route and makes the shown presentation
     * match it. Callers reach this only when mediaRouter is set.
     */
    private void updatePresentationDisplay() {
        // Get the selected route for live video.
        MediaRouter.RouteInfo route = ((MediaRouter) mediaRouter).getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        Display presentationDisplay = route != null ? route.getPresentationDisplay() : null;

        // Dismiss the current presentation if the display has changed.
        if (presentation != null && ((DemoPresentation) presentation).getDisplay() != presentationDisplay) {
            // Dismissing can fail if the display has already gone; the reference is dropped in any
            // case.
            try {
                ((DemoPresentation) presentation).dismiss();
            } catch (Exception e) {
                //no-op;
            }
            presentation = null;
        }

        // Show a new presentation if needed.
        if (presentation == null && presentationDisplay != null) {
            // The dismiss listener clears the field if the system or the user dismisses this
            // presentation later.
            presentation = new DemoPresentation(MainActivity.this, presentationDisplay);
            ((DemoPresentation) presentation).setOnDismissListener(onDismissListener);
            // show can throw when the display has been removed in the meantime. In that case no
            // presentation is held.
            try {
                ((DemoPresentation) presentation).show();
            } catch (Exception e) {
                presentation = null;
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onReminderEvent(ReminderEvent event) {
        // A reminder dialog is shown only after onCreate and while the activity is resumed; in
        // every other case the event is ignored. channels may still be null if no EPG has loaded.
        if (BaseApplication.sdkInitialized && BaseApplication.analyticsEnabled) {
            Bundle data = new Bundle();
            data.putParcelable(ReminderEvent.class.getName(), event);
            new ReminderPlayDialog(MainActivity.this, getSupportFragmentManager(), data, channels, getIntent())
                    .show(getSupportFragmentManager(), ReminderPlayDialog.class.getName());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDeezerLogin(DeezerLoginEvent event) {
        // Premium events update the action button's label according to whether the session is
        // valid.
        if (event.premium) {
            getActionBarManager().actionButton.setText(DeezerLoginManager.isSessionValid() ? R.string.action_deezer_connected : R.string.action_deezer_not_connected);
        }
        // A login event works as a toggle: a valid session is logged out, and otherwise playback
        // is paused and login starts.
        if (event.loggedIn) {
            if (DeezerLoginManager.getConnect().isSessionValid()) {
                DeezerLoginManager.logout(this, true);
            } else {
                DeezerPlayerManager.withListener(null).pause();
                DeezerLoginManager.login(this);
            }
        }
    }

    /**
     * Shared by both leagues' match-day subscriptions. Each match day leads to a
     * stream-availability subscription for its matches, and the field keeps whichever league
     * answered last.
     */
    private Observer<MatchDay> matchDayObserver = new AbstractObserver<MatchDay>() {
        @Override
        public void onNext(MatchDay matchDay) {
            handleMatchDay(matchDay);
        }

        public void handleMatchDay(MatchDay _matchDay) {
            // The matches are sorted in their natural order, and their ids go into an array of the
            // same length. For example, three matches give three ids in that order.
            List<MatchData> matchDataList = Ordering.natural().sortedCopy(_matchDay.soccerDocument.matchDataList);
            Integer[] matchIds = new Integer[matchDataList.size()];
            for (int i = 0; i < matchIds.length; i++) {
                matchIds[i] = matchDataList.get(i).matchInfo.matchId;
            }

            streamAvailabilitySubscription = StreamAvailabilityController
                    .subscribeStreamAvailability(streamInfosObserver,
                            _matchDay.soccerDocument.competitionId,
                            _matchDay.soccerDocument.seasonId, true, matchIds);
        }
    };

    private Observer<MatchStreamInfos> streamInfosObserver = new AbstractObserver<MatchStreamInfos>() {
        @Override
        public void onNext(MatchStreamInfos matchStreamInfos) {
            handleStreamInfos(matchStreamInfos);
        }

        public void handleStreamInfos(MatchStreamInfos _matchStreamInfos) {
        }
    };

    /**
     * A presentation on the secondary display chosen by the live-video route, showing a fixed
     * layout.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private final class DemoPresentation extends Presentation {

        public DemoPresentation(Context context, Display display) {
            super(context, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.demo_presentation_content);
        }
    }
}
