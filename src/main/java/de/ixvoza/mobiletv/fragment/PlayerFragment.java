/*
 * Plays a channel, a live match or a match recap, but only after authentication and a subscription
 * check succeed. onCreate reads the arguments, and onCreateView lays out the views, hides the
 * fragment and asks for authentication. onAuthEvent then shows the fragment and checks the
 * subscription, and the subscription results either call startPlayback or open a purchase dialog
 * whose answer comes back through the dialog callbacks. startPlayback installs the controls, arms
 * a 30-second timeout and orders a stream; the observers and the streaming-client callbacks turn
 * the result into playerParams and hand it to the VideoView. Player events from the event bus then
 * cancel the timeout and adjust the controls, orientation and global flags, and onDestroy undoes
 * the window, receiver and bus state.
 */
package de.ixvoza.mobiletv.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.common.base.Objects;
import com.parse.ParsePush;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.ConstantsUtil;
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.broadcast.ConnectivityReceiver;
import de.ixvoza.mobiletv.broadcast.ScreenStatusReceiver;
import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.controller.StreamOrderController;
import de.ixvoza.mobiletv.controller.StreamingClientController;
import de.ixvoza.mobiletv.controller.SubscriptionController;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.dialog.ErrorChargeDialogFragment;
import de.ixvoza.mobiletv.dialog.ErrorDialogFragment;
import de.ixvoza.mobiletv.dialog.ErrorInvalidDialogFragment;
import de.ixvoza.mobiletv.dialog.ErrorRejectDialogFragment;
import de.ixvoza.mobiletv.dialog.PurchaseDialog;
import de.ixvoza.mobiletv.event.AppEvent;
import de.ixvoza.mobiletv.event.AuthEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.RecommendationsCreated;
import de.ixvoza.mobiletv.event.ScreenStatusChangedEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.interfaces.DialogAcceptedInterface;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.CheckSubscriptionResponse;
import de.ixvoza.mobiletv.model.ConcurrentMatches;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.OrderStream;
import de.ixvoza.mobiletv.model.OrderStreams;
import de.ixvoza.mobiletv.model.PlayerParams;
import de.ixvoza.mobiletv.model.PurchaseSubscriptionResponse;
import de.ixvoza.mobiletv.model.StreamingClientStatus;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.ErrorUtils;
import de.ixvoza.mobiletv.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import netm.de.teaserview.model.Recommendation;
import netm.de.teaserview.model.Teaser;
import netm.de.teaserview.service.ApiManager;
import netm.de.teaserview.util.TeaserConfig;

import org.joda.time.DateTime;

import rx.Observer;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements DialogAcceptedInterface so that the PurchaseDialog opened from a failed subscription
 * check can report back through onDialogAccepted or onDialogCancelled.
 */
public final class PlayerFragment
        extends Fragment
        implements DialogAcceptedInterface {
    private static final String logTag = PlayerFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance and outlives this fragment; startPlayback and the
     * Prepared handler reuse it when its class matches the recap mode, and resetPlayer drops it so
     * the next start builds a new one.
     */
    private static PlayerControlsFragment controlsFragment;

    /**
     * Collects the Rx subscriptions for stream orders and concurrent matches; all of them are
     * released together in onDestroy.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The fragment arguments, or the saved state when there are none; the same bundle is written
     * back in onSaveInstanceState and passed to the controls fragments it creates.
     */
    private Bundle arguments;

    /**
     * Stays null until a stream is known or the channel supplies it; whether it is null decides
     * which branch handleStream takes.
     */
    private PlayerParams playerParams;
    private Channel channel;

    private MatchData matchData;
    private ConcurrentMatches concurrentMatches;

    private VideoView videoView;
    private TextView statusText;
    private ScreenStatusReceiver screenStatusReceiver;

    private CircularProgressView progressView;
    private ImageView previewImage;

    /**
     * Taken from the channel, or 12 when there is no channel but a match or recap, and otherwise
     * left at 0; it picks the subscription group and the push topic.
     */
    private int groupId;

    /**
     * True when the stored preference or the "playchannel.fullscreen" argument asks for it;
     * onCreateView switches between full-window mode and the given bounds based on this value.
     */
    private boolean fullScreen;
    /**
     * Size and position of the player when it is not full screen; it must be present in the
     * arguments in that case.
     */
    private Rect bounds;
    private boolean fullscreenRequested;

    /**
     * Selects the on-demand stream path, the recap controls fragment and playback without client
     * registration.
     */
    private boolean recap;
    private boolean matchDay;

    /**
     * Accessed only through the synchronized start and cancel methods, because the timer task
     * calls cancel from the timer thread while the UI thread also starts and cancels it.
     */
    private Timer timeoutTimer;

    /**
     * Static and public; filled from the check response when no subscription exists, before the
     * purchase dialog is shown.
     */
    public static String subscriptionTimestamp;

    private final StreamingClientController streamingClientController = new StreamingClientController() {
        @Override
        public void onPrimaryCountResult(Integer status) {
            Log.log(logTag, "onRegisterClient: " + status);
            if (status == 200) {
                if (playerParams != null) {
                    // The first argument says whether a match is playing, and the id is the match
                    // id or else the channel id, so channel must be non-null whenever matchData is
                    // null.
                    videoView.setStartParams(matchData != null, matchData != null ? matchData.matchInfo.matchId : channel.id, groupId);
                    videoView.setDataSource(playerParams.url, playerParams.licenseServerUrl, playerParams.authXml);
                }
                // Posted at once; the task schedules its own later runs.
                BaseApplication.mainHandler.post(keepAliveTask);
            }
            else if (status == 409) {
                ForcePlayDialog errorDialog = new ForcePlayDialog(
                        getString(R.string.stream_error_title),
                        getString(R.string.stream_error_device_mismatch_msg),
                        getString(R.string.ok_label),
                        getString(R.string.cancel_label), this);
                errorDialog.show(getFragmentManager(), Tags.errorDialogTag);
            }
        }

        @Override
        public void onCountResult(Integer integer) {
            Log.log(logTag, "onUnregisterClient: " + integer);
        }

        @Override
        public void onStatusResult(StreamingClientStatus status) {
            if (isDetached() || isRemoving()) return;
            Log.log(logTag, "onRetrieveClientStatus: " + status.status);
            if ("INACTIVE".equals(status.status)) {
                BaseApplication.mainHandler.removeCallbacks(keepAliveTask);
                stopPlayback();
                try {
                    ForceCancelDialog errorDialog = new ForceCancelDialog(
                            getString(R.string.stream_error_title),
                            getString(R.string.stream_error_forbidden_msg),
                            getString(R.string.ok_label));
                    errorDialog.show(getFragmentManager(), Tags.errorDialogTag);
                } catch (Exception e) { /* ignore */ }
            }
        }
    };

    private final SubscriptionController subscriptionController = new SubscriptionController() {
        @Override
        public void onCheckResult(CheckSubscriptionResponse checkSubscriptionResponse, int groupId) {
            // Hidden in every outcome, including the error path.
            statusText.setVisibility(View.INVISIBLE);
            if (checkSubscriptionResponse != null && checkSubscriptionResponse.statusCode != null && checkSubscriptionResponse.statusCode == 0) {
                if (checkSubscriptionResponse.subscription) {
                    // Uses the fragment's groupId field rather than the parameter of the same
                    // name: group 2 maps to "mobileTVSubscriber" and every other group to the
                    // other topic.
                    ParsePush.subscribeInBackground(PlayerFragment.this.groupId == 2 ? "mobileTVSubscriber" : "skySubscriber");
                    getFragmentManager().beginTransaction().show(PlayerFragment.this).commit();

                    startPlayback(); // initial subscription check ok -> start playback
                }
                else {
                    ParsePush.unsubscribeInBackground(PlayerFragment.this.groupId == 2 ? "mobileTVSubscriber" : "skySubscriber");
                    subscriptionTimestamp = checkSubscriptionResponse.timestamp;
                    getFragmentManager().beginTransaction().hide(PlayerFragment.this).commit();

                    if (!DimensionUtils.isTablet()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    BaseApplication.eventBus.post(new PlayerCommand.FullScreen(false));
                    new PurchaseDialog(checkSubscriptionResponse, PlayerFragment.this.groupId, PlayerFragment.this).show(getFragmentManager(), Tags.errorDialogTag);
                }
            }
            else {
                try {
                    String authMsisdn = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getString(Constants.authMsisdnKey, "");
                    // The exception is thrown and caught at once so that Crashlytics records a
                    // stack trace. Because the concatenation sits inside the ternary's second
                    // branch, the stored authentication value is appended only when the response
                    // is non-null.
                    throw new Exception("[506] " + (checkSubscriptionResponse == null ? "Response is null" : "Status code of response != 0" + " - " + authMsisdn));
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
                new ErrorDialogFragment(PlayerFragment.this.getString(R.string.server_error_msg)).show(getFragmentManager(), Tags.errorDialogTag);
            }
        }

        @Override
        public void onPurchaseResult(PurchaseSubscriptionResponse purchaseSubscriptionResponse, int groupId) {
            if (!isAdded() || isRemoving() || isDetached()) {
                BaseApplication.setScreenCastActive(false);
            }
            else {
                if(purchaseSubscriptionResponse.subscription) {
                    ParsePush.subscribeInBackground(PlayerFragment.this.groupId == 2 ? "mobileTVSubscriber" : "skySubscriber");
                    getFragmentManager().beginTransaction().show(PlayerFragment.this).commit();

                    startPlayback(); // subscription active -> start playback
                }
                else {
                    ParsePush.unsubscribeInBackground(PlayerFragment.this.groupId == 2 ? "mobileTVSubscriber" : "skySubscriber");
                    // Status codes found in Constants.highlightLeagueIds get a dedicated message
                    // from ErrorUtils; the switch handles every other code.
                    if (Constants.highlightLeagueIds.contains(purchaseSubscriptionResponse.statusCode)) {
                        new ErrorDialogFragment(getString(R.string.subscription_unavailable_dlg_title), getString(ErrorUtils.getErrorMessageId(purchaseSubscriptionResponse.statusCode), purchaseSubscriptionResponse.statusCode)).show(getFragmentManager(), Tags.errorDialogTag);
                    }
                    else {
                        switch (purchaseSubscriptionResponse.statusCode) {
                            // 302, 303 and 305 each have their own dialog class; every other code
                            // shows a generic message with the code filled in.
                            case 302:
                                ErrorChargeDialogFragment chargeDialogFragment = new ErrorChargeDialogFragment();
                                chargeDialogFragment.show(getFragmentManager(), Tags.errorDialogTag);
                                break;
                            case 303:
                                ErrorRejectDialogFragment rejectDialogFragment = new ErrorRejectDialogFragment();
                                rejectDialogFragment.show(getFragmentManager(), Tags.errorDialogTag);
                                break;
                            case 305:
                                ErrorInvalidDialogFragment invalidDialogFragment = new ErrorInvalidDialogFragment();
                                invalidDialogFragment.show(getFragmentManager(), Tags.errorDialogTag);
                                break;
                            default:
                                ErrorDialogFragment errorDialog = new ErrorDialogFragment(getString(R.string.purchase_unknown_error_msg, purchaseSubscriptionResponse.statusCode));
                                errorDialog.show(getFragmentManager(), Tags.errorDialogTag);
                                break;
                        }
                    }

                    BaseApplication.setScreenCastActive(false);

                    getFragmentManager().beginTransaction().remove(PlayerFragment.this).commit();
                }
            }
        }
    };

    /**
     * Receives single-stream orders from the recap, sub-channel and general stream-order paths. On
     * error it shows a toast and navigates back, but only while the fragment still has an
     * activity.
     */
    private final Observer<OrderStream> orderStreamObserver = new AbstractObserver<OrderStream>() {
        @Override
        public void onNext(OrderStream orderStream) {
            handleStream(orderStream);
        }

        @Override
        public void onError(Throwable e) {
            if (PlayerFragment.this.getActivity() != null) {
                Toast.makeText(getActivity(), R.string.match_unavailable_msg, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        }

        // If playerParams already exist, for example from channel.getPlayerParams, only the
        // licence URL and auth XML are replaced and playback starts directly. Otherwise new params
        // are built from the order: a recap plays at once, while live content first registers the
        // client via startStreaming(false) and plays only when onPrimaryCountResult receives 200.
        public void handleStream(OrderStream orderStream) {
            if (playerParams != null) {
                playerParams.authXml = orderStream.authXML;
                playerParams.licenseServerUrl = orderStream.licenseServerUrl;

                videoView.setStartParams(matchData != null, matchData != null ? matchData.matchInfo.matchId : channel.id, groupId);
                videoView.setDataSource(playerParams.url, playerParams.licenseServerUrl, playerParams.authXml);
            }
            else {
                playerParams = new PlayerParams(orderStream.url, orderStream.licenseServerUrl, orderStream.authXML);

                if (recap) {
                    videoView.setStartParams(matchData != null, matchData != null ? matchData.matchInfo.matchId : channel.id, groupId);
                    videoView.setDataSource(playerParams.url, playerParams.licenseServerUrl, playerParams.authXml);
                }
                else {
                    streamingClientController.startStreaming(false);
                }
            }
        }
    };

    private final Observer<OrderStreams> orderStreamsObserver = new AbstractObserver<OrderStreams>() {
        @Override
        public void onNext(OrderStreams orderStreams) {
            handleStreams(orderStreams);
        }

        @Override
        public void onError(Throwable e) {
            if (PlayerFragment.this.getActivity() != null) {
                Toast.makeText(getActivity(), R.string.match_unavailable_msg, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        }

        // Only the first content item is used. A null or empty list changes nothing, so the
        // attempt ends when the 30-second timeout fires. A usable item always goes through client
        // registration before playback.
        public void handleStreams(OrderStreams orderStreams) {
            if (orderStreams.contentItems != null && orderStreams.contentItems.size() > 0) {
                OrderStreams.ContentItem item = orderStreams.contentItems.get(0);
                playerParams = new PlayerParams(item.url, item.licenseServerUrl, item.authXML);
                PlayerFragment.this.streamingClientController.startStreaming(false);
            }
        }
    };

    /**
     * Polls the client status once, then reschedules itself 60000 ms (one minute) later. It only
     * runs while Constants.isProductionBuild is false, and it stops rescheduling once the fragment
     * is detached or being removed. onDestroy and an "INACTIVE" status also remove it.
     */
    private final Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            if (!Constants.isProductionBuild && !isDetached() && !isRemoving()) {
                streamingClientController.loadStatus();
                BaseApplication.mainHandler.postDelayed(this, 60000);
            }
        }
    };

    /**
     * Reads the window flag rather than the fullScreen field, so it reflects the current window
     * state, which onCreateView and onDestroy change.
     */
    public boolean isFullscreen() {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        return (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Arms the timeout first, so every path below must lead to a Prepared event within 30 s or
     * playback is stopped. It then installs the controls and chooses a stream source. A recap with
     * match data orders an on-demand stream, and a live match orders slot streams. A channel with
     * its own params plays from cached content or registers directly. Any other channel is
     * resolved by its type and the show currently on air.
     */
    private void startPlayback() {
        startTimeoutTimer();

        // Reuses the static controls fragment unless it has the wrong type for this mode. For
        // example, a recap controls fragment left over from a recap is replaced when a live
        // channel starts, and the other way round.
        if (recap && (controlsFragment == null || !(controlsFragment instanceof PlayerControlsFragmentRecap))
        ) {
            controlsFragment = (PlayerControlsFragment) Fragment.instantiate(getActivity(), PlayerControlsFragmentRecap.class.getName(), arguments);
        }

        if (!recap && (controlsFragment == null || (controlsFragment instanceof PlayerControlsFragmentRecap))
        ) {
            controlsFragment = (PlayerControlsFragment) Fragment.instantiate(getActivity(), PlayerControlsFragment.class.getName(), arguments);
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Uses replace, so a reused controls fragment is moved into this fragment's child
        // container instead of being added twice.
        getChildFragmentManager().beginTransaction().replace(R.id.controls_fragment_layout, controlsFragment, Tags.playerControlsTag).commit();
        // end controls fragment handling

        // start playback handling
        if (matchData != null && recap) {
            // start vod
            subscriptions.add(StreamOrderController.getOrderStream(matchData.matchInfo.matchId).subscribe(orderStreamObserver));
        }
        else if (matchData != null) {
            // Cleared again in onDestroy; the Prepared handler and stopPlayback read the playing
            // state of the channel or match.
            matchData.isPlaying = true;
            // start match
            subscriptions.add(StreamOrderController.getOrderStreamsForSlot(matchData.matchInfo.matchId, new Integer[]{}).subscribe(orderStreamsObserver));
        }
        else if (channel != null && channel.getPlayerParams() != null) {
            // Setting playerParams here means a later handleStream only updates the licence URL
            // and auth XML of these params.
            channel.isPlaying = true;
            playerParams = channel.getPlayerParams();

            // With cached content, a sub-channel orders a stream, and any other channel asks
            // BulkContentController for a URL and plays it with the channel's licence URL and auth
            // XML. Without cached content it registers the client using the channel's own params.
            if (BulkContentController.hasCachedContent(channel)) {
                if (channel.isSkySubChannel()) {
                    subscriptions.add(StreamOrderController.getStreamOrder(false).subscribe(orderStreamObserver));
                }
                else {
                    BulkContentController.requestContent(channel, new BulkContentController.BulkContentListener() {
                        @Override
                        public void onContentUrl(String url) {
                            // An empty or null URL navigates back and shows the timeout message
                            // instead of playing.
                            if (TextUtils.isEmpty(url)) {
                                getActivity().onBackPressed();
                                new ErrorDialogFragment(getString(R.string.player_error_title), getString(R.string.player_timeout_msg)).show(getFragmentManager(), Tags.errorDialogTag);
                            }
                            else {
                                videoView.setStartParams(matchData != null, matchData != null ? matchData.matchInfo.matchId : channel.id, groupId);
                                videoView.setDataSource(url, playerParams.licenseServerUrl, playerParams.authXml);
                            }
                        }
                    });
                }
            }
            else {
                streamingClientController.startStreaming(false);
            }
        }
        else {
            if (channel != null) {
                if (channel.isSkyChannel()) {
                    // Channel 37 always uses the plain stream order, without looking at the
                    // current show.
                    if (channel.id == 37) {
                        subscriptions.add(StreamOrderController.getStreamOrder(false).subscribe(orderStreamObserver));
                    }
                    else {
                        // Looks for the show on air: its start must be strictly before now and its
                        // end at or after now. For a show from 20:00 to 22:00, now = 22:00 matches
                        // and now = 20:00 does not. The first match in list order wins.
                        DateTime now = new DateTime();
                        Channel.Show show = null;
                        for (Channel.Show s : channel.shows) {
                            if (s.start.compareTo(now) < 0 && s.end.compareTo(now) >= 0) {
                                show = s;
                                break;
                            }
                        }

                        // A conference show orders slot 2. A live match with team match ids orders
                        // streams by competition, season and match. Anything else, including no
                        // show on air, falls back to the plain stream order.
                        if (show != null && show.matchConference != null) {
                            subscriptions.add(StreamOrderController.getStreamOrderForSlot(2).subscribe(orderStreamObserver));
                        }
                        else if (show != null
                                && show.match != null
                                && show.match.live == Boolean.TRUE
                                && show.match.teams != null
                                && show.match.teams.matchId != null) {
                            subscriptions.add(StreamOrderController.getOrderStreams(false, show.match.competitionId, show.match.seasonId, show.match.teams.matchId).subscribe(orderStreamsObserver));
                        }
                        else {
                            subscriptions.add(StreamOrderController.getStreamOrder(false).subscribe(orderStreamObserver));
                        }
                    }
                }
                else {
                    // Channels of the other type play the URL from BulkContentController with no
                    // licence server or auth XML.
                    BulkContentController.requestContent(channel, new BulkContentController.BulkContentListener() {
                        @Override
                        public void onContentUrl(String url) {
                            if (TextUtils.isEmpty(url)) {
                                getActivity().onBackPressed();
                                new ErrorDialogFragment(getString(R.string.player_error_title), getString(R.string.player_timeout_msg)).show(getFragmentManager(), Tags.errorDialogTag);
                            }
                            else {
                                videoView.setStartParams(matchData != null, matchData != null ? matchData.matchInfo.matchId : channel.id, groupId);
                                videoView.setDataSource(url, null, null);
                            }
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onAppEvent(AppEvent event) {
        if (!Constants.isProductionBuild) {
            if (event == AppEvent.HDMIStateChanged && BaseApplication.hdmiConnected) {
                BaseApplication.eventBus.post(new PlayerCommand.Stop());
                new ErrorDialogFragment(BaseApplication.instance.getString(R.string.error_hdmi_title), BaseApplication.instance.getString(R.string.error_hdmi_msg), BaseApplication.instance.getString(R.string.ok_label)).show(getFragmentManager(), Tags.errorDialogTag);
            }
        }
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        if (!isAdded() || isRemoving()) return;

        // Prepared ends the timeout, hides the spinner and preview, and makes sure a controls
        // fragment of the right type exists before forwarding the prepared state to it. The
        // channel is only passed on while it is marked as playing.
        if (event instanceof PlayerEvent.Prepared) {
            cancelTimeoutTimer();

            progressView.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);

            if (recap && (controlsFragment == null
                                  || !(controlsFragment instanceof PlayerControlsFragmentRecap))) {
                controlsFragment = (PlayerControlsFragment) Fragment.instantiate(getActivity(), PlayerControlsFragmentRecap.class.getName(), arguments);
            }

            if (!recap && (controlsFragment == null || (controlsFragment instanceof PlayerControlsFragmentRecap))) {
                controlsFragment = (PlayerControlsFragment) Fragment.instantiate(getActivity(), PlayerControlsFragment.class.getName(), arguments);
            }

            if (channel != null && channel.isPlaying) {
                controlsFragment.setCurrentChannel(channel);
            }

            controlsFragment.updatePreparedState((PlayerEvent.Prepared) event);
        }
        else if (event instanceof PlayerEvent.Started) {
            // Reads the bundle from getArguments, not the arguments field, so a missing
            // "ChannelSwitched" key means scrolling is not suppressed.
            controlsFragment.setScrollSuppressed(getArguments().getBoolean("ChannelSwitched", false));

            if (!DimensionUtils.isTablet()) {
                // On phones, only a recap in full screen is locked to sensor landscape; everything
                // else follows the sensor.
                getActivity().setRequestedOrientation(recap && fullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            BaseApplication.nightMode = true;
        }
        else if (event instanceof PlayerEvent.ExoPlayerError) {
            // Playback is stopped before the message is chosen. An empty type gives a toast, a
            // type equal to the timeout text gives the timeout dialog, and any other type is
            // appended to the generic error text.
            stopPlayback();
            PlayerEvent.ExoPlayerError playerError = PlayerEvent.ExoPlayerError.class.cast(event);
            if (!DimensionUtils.isTablet()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if(playerError.type == null || playerError.type.length() == 0){
                Toast.makeText(getActivity(), "MediaPlayer Fehler\n", Toast.LENGTH_LONG).show();
            }
            else if (playerError.type.equals(getString(R.string.player_timeout_msg))) {
                new ErrorDialogFragment(getString(R.string.player_error_title), getString(R.string.player_timeout_msg)).show(getFragmentManager(), Tags.errorDialogTag);
            }
            else {
                new ErrorDialogFragment("MediaPlayer Fehler\n" + playerError.type).show(getFragmentManager(), Tags.errorDialogTag);
            }
        }
        else if (event instanceof PlayerEvent.Stopped) {
            // Clears the global screen-cast, HDMI and night-mode flags. On phones it returns to
            // portrait unless the controls fragment reports suppressed scrolling.
            BaseApplication.setScreenCastActive(false);
            BaseApplication.setHdmiActive(false);
            BaseApplication.nightMode = false;

            if (!DimensionUtils.isTablet() && (controlsFragment == null || !controlsFragment.isScrollSuppressed())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else if(event instanceof PlayerEvent.RenderingStarted){
            // Rendering started clears the screen-cast and HDMI flags but leaves night mode as set
            // by Started.
            BaseApplication.setScreenCastActive(false);
            BaseApplication.setHdmiActive(false);
        }
    }

    /**
     * Dropping the static controls fragment makes the next startPlayback create a fresh one.
     */
    public void resetPlayer() {
        stopPlayback();
        controlsFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // animate out an existing meta box
        if (getFragmentManager().findFragmentByTag(Tags.metaBoxTag) != null) {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.meta_box_fragment_parent, Fragment.instantiate(getActivity(), AnimateOutFragment.class.getName()), Tags.metaBoxTag)
                    .commit();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        fullScreen = prefs.getBoolean(Constants.playerFullscreenKey, false);
        arguments = getArguments() != null ? getArguments() : savedInstanceState;

        channel = Channel.class.cast(arguments.getSerializable(Channel.class.getName()));
        matchData = MatchData.class.cast(arguments.getSerializable(MatchData.class.getName()));
        recap = arguments.getBoolean("IsRecap");
        matchDay = DimensionUtils.isTablet() && getFragmentManager().findFragmentByTag(Tags.contentTag) != null && getFragmentManager().findFragmentByTag(Tags.contentTag) instanceof MatchDayContentFragment;
        matchDay = false;
        // Written into the shared bundle, which is also passed to the controls fragments created
        // with these arguments.
        arguments.putBoolean("IsMatchDay", matchDay);

        fullscreenRequested = arguments.getBoolean("playchannel.fullscreen", false);
        fullScreen = fullScreen || fullscreenRequested;
        bounds = arguments.getParcelable("Bounds");

        // With no channel, no match and no recap, groupId keeps its default of 0.
        if (channel != null) groupId = channel.getGroupId();
        else if (recap || matchData != null) groupId = 12;

        // Keeps the latest concurrent matches and logs each of them. The subscription is added to
        // subscriptions, so onDestroy releases it.
        subscriptions.add(BaseApplication.concurrentMatchesSubject.subscribe(new AbstractObserver<ConcurrentMatches>() {
            @Override
            public void onNext(ConcurrentMatches concurrentMatches) {
                handleMatches(concurrentMatches);
            }

            public void handleMatches(ConcurrentMatches concurrentMatches) {
                PlayerFragment.this.concurrentMatches = concurrentMatches;
                if (PlayerFragment.this.concurrentMatches != null && PlayerFragment.this.concurrentMatches.matchDataList.size() > 0) {
                    // check if the current match is still available
                    if (PlayerFragment.this.matchData != null) {
                        for (MatchData data : PlayerFragment.this.concurrentMatches.matchDataList) {
                            if (Objects.equal(PlayerFragment.this.matchData, data)) {
                                break;
                            }
                        }
                    }

                    for (MatchData data : PlayerFragment.this.concurrentMatches.matchDataList) {
                        Log.log(logTag, "concurrent match available: " + data);
                    }
                }
            }
        }));

        // Registers for screen-off and user-present broadcasts on the activity; onDestroy
        // unregisters it, so the two calls must stay paired on the same activity.
        screenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        getActivity().registerReceiver(screenStatusReceiver, screenIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        View layout = inflater.inflate(R.layout.fragment_player, container, false);

        // set up video view
        videoView = VideoView.class.cast(layout.findViewById(R.id.video_player_view));
        // A null channel is treated as not being of the channel type checked here.
        videoView.setupVideoSurface(channel != null ? channel.isSkyChannel() : false, recap);

        // set up progress spinner
        progressView = CircularProgressView.class.cast(layout.findViewById(R.id.progress_view));

        // set up status text
        statusText = TextView.class.cast(layout.findViewById(R.id.status_text));

        previewImage = (ImageView) layout.findViewById(R.id.preview_image);
        // Recaps get no preview. A match uses its stream-info preview URL; a channel uses its
        // preview image, scaled to fit and never cached in memory.
        if (!recap) {
            if (matchData != null && BaseApplication.picassoInstance != null && matchData.getMatchStreamInfo() != null) {
                BaseApplication.picassoInstance.load(matchData.getMatchStreamInfo().previewUrl).into(previewImage);
            }
            else if (channel != null
                             && BaseApplication.picassoInstance != null
                             && previewImage != null
                             && !TextUtils.isEmpty(channel.previewImage)) {
                BaseApplication.picassoInstance.load(channel.previewImage)
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(previewImage);
            }
        }

        statusText.setTypeface(BaseApplication.robotoRegularTypeface);

        // fullscreen mode or normal fragment sizes?
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.width = bounds.width();
            params.height = bounds.height();
            params.topMargin = bounds.top;
            params.leftMargin = bounds.left;
            layout.setLayoutParams(params);
        }

        // consume all touch events
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (BaseApplication.hdmiConnected) {
            new ErrorDialogFragment(BaseApplication.instance.getString(R.string.error_hdmi_title), BaseApplication.instance.getString(R.string.error_hdmi_msg), BaseApplication.instance.getString(R.string.ok_label)).show(getFragmentManager(), Tags.errorDialogTag);
        }
        else if (!ConnectivityReceiver.isFastConnection()) {
            new ErrorDialogFragment(getString(R.string.error_mobile_connection_title), getString(R.string.error_mobile_connection_msg)).show(getFragmentManager(), Tags.errorDialogTag);
        }
        else {
            // Hidden until authentication succeeds; onAuthEvent shows it again and runs the
            // subscription check.
            getFragmentManager().beginTransaction().hide(this).commit();
            UserController.ensureAuthenticated(getActivity());
        }

        // Posted on every view creation so listeners learn the current mode, whichever branch
        // above ran.
        BaseApplication.eventBus.post(new PlayerCommand.FullScreen(fullScreen));

        return layout;
    }

    @Subscribe
    public void onAuthEvent(AuthEvent event) {
        if (event == AuthEvent.MSISDN_IDENTIFIED) {
            getFragmentManager().beginTransaction().show(this).commit();

            // initial subscription check
            subscriptionController.checkSubscription(groupId);

            // load recommendations from teaserView
            TeaserConfig.getInstance().label = ConstantsUtil.getAuthMsisdn();
            // fetchTeasers fills the list on the background thread, and onPostExecute posts it on
            // the main thread. Any exception is ignored, in which case whatever the list holds at
            // that moment is posted, possibly an empty list.
            new AsyncTask() {
                private List<Recommendation> recommendations = new ArrayList<>();

                @Override
                protected Object doInBackground(Object[] params) {
                    return fetchRecommendations((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    publishRecommendations((Void) o);
                }

                protected Void fetchRecommendations(Void... dummies) {
                    try {
                        ApiManager apiManager = new ApiManager(getActivity());
                        int screenWidth = DimensionUtils.getScreenWidth(getActivity());
                        apiManager.fetchTeasers(screenWidth, new ArrayList<Teaser>(), this.recommendations, true);
                    }
                    catch (Exception ignored) { /* ignore */ }
                    return null;
                }

                protected void publishRecommendations(Void dummy) {
                    BaseApplication.eventBus.post(new RecommendationsCreated(recommendations));
                }
            }.execute(new Void[0]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putAll(arguments);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BaseApplication.eventBus.post(new PlayerEvent.Destroyed());

        cancelTimeoutTimer();
        subscriptions.unsubscribe();

        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attrs);

        if (channel != null) {
            channel.isPlaying = false;
            // Only channels of that type, and non-recap matches, ask for the client count.
            if (channel.isSkyChannel()) streamingClientController.loadCount();
        }
        else if (matchData != null && !recap) {
            matchData.isPlaying = false;
            streamingClientController.loadCount();
        }

        BaseApplication.mainHandler.removeCallbacks(keepAliveTask);
        // Subscribed with no observer, so its result is dropped.
        ReminderController.removeExpiredReminders().subscribe();

        getActivity().unregisterReceiver(screenStatusReceiver);

        previewImage.setImageBitmap(null);
        System.gc();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelled again here because the timer may still be pending when the fragment detaches.
        cancelTimeoutTimer();
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    public void onDialogAccepted(int groupId, boolean statusPlanned, boolean statusExtraPurchase) {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().show(PlayerFragment.this).commit();
            subscriptionController.purchaseSubscription(groupId, statusPlanned, statusExtraPurchase);
        }
    }

    @Override
    public void onDialogCancelled() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(PlayerFragment.this).commit();
            BaseApplication.setScreenCastActive(false);
        }
    }

    /**
     * Night mode is reset first. The condition reads as (channel of that type) or (non-recap
     * match), because && binds tighter than ||. Clicking the controls' stop button lets the
     * controls run their own stop handling. Without that button, a Stop command is posted instead.
     */
    public void stopPlayback() {
        BaseApplication.nightMode = false;
        if (channel != null && channel.isSkyChannel() || matchData != null && !recap) {
            streamingClientController.loadCount();
        }

        if (controlsFragment != null && controlsFragment.stopButton != null) {
            controlsFragment.stopButton.performClick();
        }
        else BaseApplication.eventBus.post(new PlayerCommand.Stop());
    }

    /**
     * Does nothing while no controls fragment exists.
     */
    public void updateControls() {
        if (controlsFragment != null) {
            controlsFragment.toggleFullScreen();
        }
    }

    @Subscribe
    public void onScreenStatusChanged(ScreenStatusChangedEvent event) {
        if (!event.isScreenOn()) {
            BaseApplication.eventBus.post(new StopRequestEvent());
        }
    }

    /**
     * Replaces any running timer with a new one that fires once after 30 * 1000 = 30000 ms unless
     * a Prepared event or onDetach cancels it first. The task runs on the timer thread, so it
     * checks the fragment state and then switches to the UI thread to stop playback and show the
     * timeout dialog. An IllegalStateException from showing the dialog is only logged.
     */
    public synchronized void startTimeoutTimer() {
        cancelTimeoutTimer();

        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isAdded() || isDetached() || isRemoving()) return;

                cancelTimeoutTimer();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopPlayback();
                        try {
                            new ErrorDialogFragment(getString(R.string.player_error_title), getString(R.string.player_timeout_msg)).show(getFragmentManager(), Tags.errorDialogTag);
                        } catch (IllegalStateException e) {
                            Log.log(getClass().getSimpleName(), "startTimeoutListener()", e);
                        }
                    }
                });
            }
        }, 30 * 1000);
    }

    /**
     * Safe to call repeatedly; the field is set to null so later calls do nothing.
     */
    public synchronized void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Asks the user to resolve the 409 conflict. The positive button (OK label) backs out of the
     * player, and the negative button (cancel label) retries streaming with force set to true. It
     * keeps the strings in its arguments and cannot be dismissed by back or by tapping outside.
     */
    @SuppressLint("ValidFragment")
    public static final class ForcePlayDialog
            extends DialogFragment
            implements DialogInterface.OnClickListener {
        private StreamingClientController streamingClientController;

        public ForcePlayDialog(String title,
                               String message,
                               String okLabel,
                               String cancelLabel,
                               StreamingClientController streamingClientController) {
            this.streamingClientController = streamingClientController;
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("msg", message);
            args.putString("ok_label", okLabel);
            args.putString("cancel_label", cancelLabel);
            setArguments(args);
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("title");
            String message = getArguments().getString("msg");
            String okLabel = getArguments().getString("ok_label");
            String cancelLabel = getArguments().getString("cancel_label");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okLabel, this)
                    .setNegativeButton(cancelLabel, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                getActivity().onBackPressed();
            } else {
                streamingClientController.startStreaming(true);
            }
        }
    }

    /**
     * Single-button, non-cancelable notice shown when the client status becomes "INACTIVE"; the
     * click handler is empty, so the button only closes the dialog.
     */
    @SuppressLint("ValidFragment")
    public static final class ForceCancelDialog
            extends DialogFragment
            implements DialogInterface.OnClickListener {
        public ForceCancelDialog(String title,
                                 String message,
                                 String okLabel) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("msg", message);
            args.putString("ok_label", okLabel);
            setArguments(args);
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("title");
            String message = getArguments().getString("msg");
            String okLabel = getArguments().getString("ok_label");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okLabel, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {}
    }
}
