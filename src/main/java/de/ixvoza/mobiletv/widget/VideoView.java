/*
 * Hosts an ExoPlayer demo player for DASH streams with Widevine DRM inside a FrameLayout and sizes
 * the video child. setupVideoSurface must run first to add either a SurfaceView or a TextureView.
 * setDataSource then resolves one HTTP redirect on a background thread and posts startPlayback to
 * the UI thread, which releases any old player and builds a new one through initPlayer. Player
 * state callbacks drive a 15-second buffering watchdog, publish Prepared and Started events and
 * start a one-second progress loop, while onError either rebuilds the player or posts an error
 * event. Commands arrive over the Otto event bus only while the view is attached, and onMeasure
 * scales the child to a remembered base size or to the screen.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.BehindLiveWindowException;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.WidevineMediaDrmCallback;
import com.google.android.exoplayer.demo.player.DashRendererBuilder;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.util.Util;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Encapsulates functionality to manage the ExoPlayer as well as to apply it to fullscreen and to scale it
 * into the already laid out view.
 */
public final class VideoView extends FrameLayout implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener, DemoPlayer.Listener {

    /**
     * Debugging tag
     */
    private static final String TAG = VideoView.class.getSimpleName();

    /**
     * Filled by initAudio from getContext; it stays null in the layout editor, where initAudio is
     * skipped.
     */
    private Context context;

    // Audio
    private AudioManager audioManager;
    /**
     * Both values are read once at construction for the music stream and passed in every Prepared
     * event; VolumeChanged commands change the stream without updating volume.
     */
    private int maxVolume;
    private int volume;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextureView textureView;
    private Surface textureSurface;

    /**
     * Null when no player exists; releasePlayer and both surface-destroyed callbacks set it back
     * to null.
     */
    private DemoPlayer player;
    /**
     * Written on the redirect thread, then read by getRendererBuilder on the UI thread after
     * onUrlResolved posts there.
     */
    private String url;

    private String licenseUrl;

    private String extraInfo;

    /**
     * True while player.prepare() still has to run for the current player. It is set for each new player
     * and after errors, and cleared in initPlayer.
     */
    private boolean preparePending;

    private EventLogger eventLogger;

    /**
     * startFlag and startValue travel in the Started, RenderingStarted and Stopped events; Stopped
     * is posted only while startValue is non-null.
     */
    private boolean startFlag;
    private Integer startValue;

    private int startOffset;

    private boolean preferSurfaceView;

    private boolean forceSurfaceView;

    /**
     * Counts 403 retries since the last READY state; onError retries only while it is 0, so a
     * second 403 in a row becomes an error message.
     */
    private int retryCount;

    /**
     * Created and cancelled both from the UI thread and from the timer's own thread, which is why
     * the start and cancel methods are synchronized.
     */
    private Timer bufferTimer;

    /**
     * Stops initPlayer from running again before the player reaches the ready state. onPrepared
     * and releasePlayer clear it.
     */
    private boolean playerStarted;
    private boolean fullScreen = false;
    float scale = 1f;

    /**
     * -1 means the next non-fullscreen measure pass records its size as the base; a FullScreen
     * command resets baseWidth to -1.
     */
    private int baseWidth = -1;
    private int baseHeight = -1;


    /**
     * Runs every second and publishes the current playback position while the player is playing.
     */
    protected final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.getPlayerControl().isPlaying()) {
                BaseApplication.eventBus.post(new PlayerEvent.TimeElapsed((int) player.getCurrentPosition()));
            }
            // Removing before re-posting means repeated posts, such as one per onPrepared, settle
            // into one chain that runs each second until a surface-destroyed callback removes it;
            // while paused it keeps running but posts nothing.
            BaseApplication.mainHandler.removeCallbacks(progressRunnable);
            BaseApplication.mainHandler.postDelayed(progressRunnable, 1000);
        }
    };


    public VideoView(Context context) {
        super(context);
        // Skipped in the layout editor, which leaves context, audioManager and the volume fields
        // unset there.
        if (!isInEditMode()) {
            initAudio();
        }
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initAudio();
        }
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initAudio();
        }
    }

    private void initAudio() {
        context = getContext();

        audioManager = BaseApplication.getAudioManager();
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Creates the view the video is rendered on. A SurfaceView is used if either flag is set, a TextureView
     * otherwise.
     *
     * @param preferSurfaceView Prefer a SurfaceView instead of a TextureView
     * @param forceSurfaceView  Always use a SurfaceView instead of a TextureView
     */
    public void setupVideoSurface(boolean preferSurfaceView, boolean forceSurfaceView) {
        this.preferSurfaceView = preferSurfaceView;
        this.forceSurfaceView = forceSurfaceView;
        if (shouldUseSurfaceView()) {
            surfaceView = new SurfaceView(context);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

            addView(surfaceView);
            surfaceView.requestFocus();

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            surfaceView.setLayoutParams(lp);



        } else {
            textureView = new TextureView(context);

            // Starts at a fixed 1152x648, a 16:9 size; onMeasure overwrites the width and height
            // on each measure pass.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1152, 648);
            textureView.setLayoutParams(lp);
            // With a TextureView, initPlayer proceeds only once getSurfaceTexture returns
            // non-null, which is after the texture becomes available.
            textureView.setSurfaceTextureListener(this);

            addView(textureView);
            textureView.requestFocus();
        }
    }

    private boolean shouldUseSurfaceView() {
        return preferSurfaceView || forceSurfaceView;
    }

    /**
     * Starts the resolution of URL redirects and sets the proper URL to be used as the datasource. Needs
     * the licenseUrl to acquire the DRM license.
     *
     * @param url the unprocessed URL, might point to an authentication server that redirects the stream to
     *            another server
     * @param licenseUrl the url to retrieve the license from
     */
    public void setDataSource(final String url, final String licenseUrl, String extraInfo) {
        // Cancels a pending timeout from the previous stream, so it cannot rebuild a player while
        // the new URL is being resolved.
        cancelBufferTimer();
        this.licenseUrl = licenseUrl;
        this.extraInfo = extraInfo;
        resolveRedirects(url);
    }

    /**
     * Resolves a redirect of the given URL on a background thread.
     *
     * @param urlToResolve the URL that might have URL-redirects
     */
    private void resolveRedirects(final String urlToResolve) {
        // Android does not allow network I/O on the main thread, so the HEAD request runs on its
        // own thread.
        Thread redirectThread = new Thread() {
            public void run() {
                String newUrl = urlToResolve;
                HttpURLConnection connection = null;

                try {
                    URL url = new URL(urlToResolve);
                    connection = (HttpURLConnection) url.openConnection();
                    // HEAD with redirects disabled reads only the first hop. A 3xx reply with a
                    // non-empty Location header replaces the URL, for example a 302 pointing
                    // elsewhere; any other code or an IOException keeps the original URL.
                    connection.setRequestMethod("HEAD");
                    connection.setInstanceFollowRedirects(false);
                    int responseCode = connection.getResponseCode();
                    if (responseCode >= 300 && responseCode <= 399) {
                        String extractedUrl = connection.getHeaderField("Location");
                        if (extractedUrl != null && !extractedUrl.isEmpty()) {
                            newUrl = extractedUrl;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // Playback starts even when resolution failed, and then uses the unresolved URL.
                VideoView.this.url = newUrl;
                onUrlResolved();
            }
        };
        redirectThread.start();
    }

    /**
     * Starts playback on the UI thread once the stream URL has been resolved.
     */
    private void onUrlResolved() {
        // View.post moves startPlayback onto the UI thread, where the player and the views are
        // touched.
        post(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        });
    }

    /**
     * Preset to send start events when playback is supposed to start.
     */
    public void setStartParams(boolean isMatch, Integer contentId, int groupId) {
        this.startFlag = isMatch;
        this.startValue = contentId;
        this.startOffset = groupId;
    }

    /**
     * Release the actual player (if any) first and then start playing.
     */
    private void startPlayback() {
        // releasePlayer also clears playerStarted, which initPlayer needs before it can proceed.
        releasePlayer();
        initPlayer(true);
    }


    // Internal methods

    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(context, "Vodafone MobileTV Android");
        // The player fetches Widevine licenses from licenseUrl and the DASH stream from the
        // resolved url; both are read when the player is built.
        WidevineMediaDrmCallback drmCallback = new WidevineMediaDrmCallback(licenseUrl);
        return new DashRendererBuilder(context, userAgent, url, drmCallback);
    }

    private void initPlayer(boolean playWhenReady) {
        // Runs only when no start is in progress and a surface exists: either a SurfaceView, or a
        // TextureView whose SurfaceTexture is ready.
        if (!playerStarted && (surfaceView != null || textureView.getSurfaceTexture() != null)) {
            playerStarted = true;
            // creates a new player if there is none
            if (player == null) {
                // A player is created only when none exists; after releasePlayer or onError one is
                // always rebuilt, so url and licenseUrl are read again.
                player = new DemoPlayer(getRendererBuilder());
                player.addListener(this);
                // A fresh player is marked so that player.prepare() runs below exactly once for it.
                preparePending = true;

                // The EventLogger is hooked in as state, info and internal-error listener;
                // releasePlayer ends its session.
                eventLogger = new EventLogger();
                eventLogger.startSession();
                player.addListener(eventLogger);
                player.setInfoListener(eventLogger);
                player.setInternalErrorListener(eventLogger);
            }
            if (preparePending) {
                player.prepare();
                preparePending = false;
            }

            if (shouldUseSurfaceView() && surfaceView != null) {
                player.setSurface(surfaceView.getHolder().getSurface());
            } else if (textureView != null) {
                // Each call wraps the current SurfaceTexture in a new Surface and releases the old
                // one only after the player has switched to the new one.
                Surface previousSurface = textureSurface;
                textureSurface = new Surface(textureView.getSurfaceTexture());
                player.setSurface(textureSurface);
                if (previousSurface != null) {
                    previousSurface.release();
                }
            }
            // With playWhenReady true, the player starts as soon as it reaches READY.
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Clears playerStarted even when no player exists, so the next initPlayer call is not blocked.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
        playerStarted = false;
    }


    /**
     * Handles commands from the player-activity.
     *
     * @param command command sent to the VideoView, e. g. "start"/"stop"
     */
    @Subscribe
    public void onPlayerCommand(PlayerCommand command) {
        // Seek, Pause and Resume dereference player; when there is no player, the
        // NullPointerException is caught below and the command has no effect.
        try {
            if (command instanceof PlayerCommand.VolumeChanged) {
                PlayerCommand.VolumeChanged volumeCommand = PlayerCommand.VolumeChanged.class.cast(command);
                // Flags 0 sets the volume without showing the system volume UI or playing a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeCommand.volume, 0);
            } else if (command instanceof PlayerCommand.Stop) {
                cancelBufferTimer();
                releasePlayer();
            } else if (command instanceof PlayerCommand.Seek) {
                player.seekTo(PlayerCommand.Seek.class.cast(command).position);
            } else if (command instanceof PlayerCommand.Pause) {
                player.getPlayerControl().pause();
                BaseApplication.eventBus.post(new PlayerEvent.Paused());
            } else if (command instanceof PlayerCommand.Resume) {
                player.getPlayerControl().start();
                BaseApplication.eventBus.post(new PlayerEvent.Resumed());
            } else if (command instanceof PlayerCommand.Mute) {
                PlayerCommand.Mute cmd = PlayerCommand.Mute.class.cast(command);
                // The mute flag is also recorded as the app-wide casting state.
                BaseApplication.setCastingActive(cmd.muted);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, cmd.muted);
            } else if (command instanceof PlayerCommand.FullScreen) {
                fullScreen = PlayerCommand.FullScreen.class.cast(command).enabled;
                // Reset so that the next non-fullscreen measure pass records a new base size.
                baseWidth = -1;
                if (PlayerCommand.FullScreen.class.cast(command).enabled) {
                    applyFullScreenLayout();
                } else {
                    // Leaving full screen restores a fill-parent child with no margins.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                    if (shouldUseSurfaceView() && surfaceView != null) {
                        surfaceView.setLayoutParams(layoutParams);
                    } else {
                        if (textureView != null) {
                            textureView.setLayoutParams(layoutParams);
                        }
                    }
                }
                requestLayout();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Optimizes/scales the layout of the used SurfaceView/TextureView for full screen playback
     */
    private void applyFullScreenLayout() {
        // Runs after a 100 ms delay, and getWidth and getHeight are read only when the runnable
        // runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                if (!DimensionUtils.isStandardAspectRatio()) {
                    // center a 16:9 picture vertically by splitting the remaining height into top and bottom margins
                    int remainingSpaceAfterCenterCrop = (int) (((float) getHeight() - ((float) getWidth()
                            * 9.0f / 16)) / 2);
                    // Example: a 1080x2160 view gives (2160 - 1080*9/16) / 2 = (2160 - 607.5) / 2
                    // = 776 after truncation, which leaves a 608-pixel band for the picture; a
                    // view wider than 16:9 gives negative margins.
                    layoutParams.setMargins(0, remainingSpaceAfterCenterCrop, 0, remainingSpaceAfterCenterCrop);
                }
                // Black fills the margins around the centred picture.
                setBackgroundColor(Color.BLACK);
                if (shouldUseSurfaceView() && surfaceView != null) {
                    surfaceView.setLayoutParams(layoutParams);
                } else {
                    if (textureView != null) {
                        textureView.setLayoutParams(layoutParams);
                    }
                }
            }
        }, 100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Registering only while attached means commands sent while detached do not reach this
            // view.
            BaseApplication.eventBus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            BaseApplication.eventBus.unregister(this);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Only BUFFERING, PREPARING, ENDED and READY are handled; other states are ignored.
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                onBufferingStarted();
                break;
            case ExoPlayer.STATE_PREPARING:
                BaseApplication.eventBus.post(new PlayerEvent.Preparing());
                break;
            case ExoPlayer.STATE_ENDED:
                onPlaybackEnded();
                break;
            case ExoPlayer.STATE_READY:
                onPrepared();
                break;
            default:
                break;
        }
    }

    private void onBufferingStarted() {
        // Each BUFFERING state restarts the 15-second watchdog, and reaching READY cancels it.
        startBufferTimer();
    }

    /**
     * Callback-handler that is called once the player is ready. Cancels the buffering timeout, resets
     * certain variables to be able to retry video playback, notifies the EventBus and starts the progress
     * updates.
     */
    public void onPrepared() {
        // Runs on every READY state, including after rebuffering, so Prepared, Started and
        // RenderingStarted are posted again each time.
        cancelBufferTimer();
        // Clearing retryCount re-arms the single 403 retry, and clearing playerStarted lets
        // initPlayer run again.
        retryCount = 0;
        playerStarted = false;

        // The duration is cast to int, and volume is the value captured at construction.
        BaseApplication.eventBus.post(new PlayerEvent.Prepared((int) player.getDuration(), maxVolume, volume));
        BaseApplication.eventBus.post(new PlayerEvent.Started(startFlag, startValue));
        BaseApplication.eventBus.post(new PlayerEvent.RenderingStarted(startFlag, startValue));

        BaseApplication.mainHandler.post(progressRunnable);
    }

    /**
     * Callback. Requests a stop through the EventBus once the player has finished playback.
     */
    public void onPlaybackEnded() {
        BaseApplication.eventBus.post(new StopRequestEvent());
    }

    @Override
    public void onError(Exception e) {
        // The failed player is always released first, so any retry below gets a fresh player that
        // is prepared again.
        cancelBufferTimer();
        releasePlayer();
        preparePending = true;

        try {
            // Throwing and catching wraps the cause in a new Exception whose message includes it,
            // for Crashlytics logging.
            throw new Exception("ExoPlayer exception: " + e);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            String showMessage = null;

            if (e instanceof UnsupportedDrmException) {
                // Special case DRM failures.
                UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                // Below API 18, DRM is reported as unsupported; otherwise the reason separates an
                // unsupported scheme from unknown failures.
                showMessage = context.getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ?
                        R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
            } else if (e instanceof ExoPlaybackException
                    && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
                // A null decoderName means no decoder was instantiated: either querying failed, or
                // no secure or plain decoder exists for the MIME type.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        showMessage = context.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        showMessage = context.getString(R.string.error_no_secure_decoder)
                                + decoderInitializationException.mimeType;
                    } else {
                        showMessage = context.getString(R.string.error_no_decoder)
                                + decoderInitializationException.mimeType;
                    }
                } else {
                    showMessage = context.getString(R.string.error_instantiating_decoder)
                            + decoderInitializationException.decoderName;
                }
            } else if (e instanceof HttpDataSource.HttpDataSourceException
                    || e instanceof SocketTimeoutException
                    || e instanceof com.google.android.exoplayer.ExoPlaybackException) {
                // The branches are tried in order, so an ExoPlaybackException not caused by
                // decoder initialisation is handled here.
                String exceptionString = e.toString();

                // Matches the status text in the exception string. Example: a first 403 with
                // retryCount 0 retries and sets the count to 1; a second 403 before READY shows
                // the unreachable-server message.
                if (exceptionString.contains("Response code: 403")
                        && retryCount < 1) {
                    // retry once instead of directly showing stream-error
                    retryCount++;
                    // initPlayer builds a new player, because releasePlayer above set player to
                    // null and cleared playerStarted.
                    initPlayer(true);
                    return;
                } else {
                    showMessage = context.getString(R.string.player_server_unreachable);
                }
            } else if (e instanceof BehindLiveWindowException) {
                // Falling behind the live window restarts playback without counting a retry and
                // without posting an error event.
                initPlayer(true);
                return;
            }

            // Exceptions that match no branch still post an ExoPlayerError, with an empty display
            // message.
            if (showMessage != null) {
                Log.log(TAG, "Player error: " + showMessage);
                try {
                    BaseApplication.eventBus.post(new PlayerEvent.ExoPlayerError(showMessage, e.getMessage()));
                } catch (Exception eventBusExc) {
                    // ignore
                }
            } else {
                try {
                    BaseApplication.eventBus.post(new PlayerEvent.ExoPlayerError("", e.getMessage()));
                } catch (Exception eventBusExc) {
                    // ignore
                }
            }
        }
    }


    @Override
    public void onVideoSizeChanged(int width, int height,
            int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // A view as wide as the screen is treated as full screen, and its layout is applied again
        // for the new video size.
        if (getWidth() == DimensionUtils.getScreenWidth(getContext())) {
            // full screen atm.
            applyFullScreenLayout();
        }
    }


    /**
     * Replaces any running timer; if no READY arrives within 15 seconds, the task logs a timeout
     * and rebuilds the player.
     */
    public synchronized void startBufferTimer() {
        cancelBufferTimer();

        bufferTimer = new Timer();
        bufferTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside the task lets this run finish and ends the timer thread.
                cancelBufferTimer();
                // Player and view work is posted to the main looper rather than done on the timer
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            throw new Exception("ExoPlayer restarted due to buffering timeout after 15 sec");
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            releasePlayer();
                            // releasePlayer has already cleared playerStarted, so initPlayer
                            // builds and prepares a new player.
                            preparePending = true;
                            initPlayer(true);
                        }
                    }
                });
            }
        }, 15000);
    }


    public synchronized void cancelBufferTimer() {
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
    }


    /**
     * Takes effect on the next measure pass; this setter does not request a layout.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a base of 1080x608 with scale 0.5 measures 540x304; on a non-standard aspect
        // ratio the child height is 540*9/16 = 303.75, truncated to 303.
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // Outside full screen, the first measured size is kept as the base, and later parent sizes
        // are ignored until a FullScreen command resets baseWidth.
        if (!fullScreen) {
            if (baseWidth == -1) {
                baseWidth = originalWidth;
                baseHeight = originalHeight;
            }

            width = (int) (baseWidth * scale);
            height = (int) (baseHeight * scale);
        } else {
            width = DimensionUtils.getScreenWidth(getContext());
            height = DimensionUtils.getScreenHeight(getContext());
        }

        if (textureView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
            layoutParams.width = width;
            // Standard aspect ratios use the measured height; otherwise the child height is 16:9
            // from its width.
            layoutParams.height = DimensionUtils.isStandardAspectRatio() ? height : (int) (width * 9.0f / 16);

            textureView.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = DimensionUtils.isStandardAspectRatio() ? height : (int) (width * 9.0f / 16);

            surfaceView.setLayoutParams(layoutParams);
        }
        setMeasuredDimension(width, height);
        // The pixel sizes are passed as raw ints, which MeasureSpec reads as UNSPECIFIED mode with
        // that size.
        super.onMeasure(width, height);
    }


    // surfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {}

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Both paths return true, which tells TextureView to release the SurfaceTexture
        // itself.
        try {
            // Stops the watchdog and the progress loop, releases the player and clears its
            // surface, as surfaceDestroyed does for the SurfaceView path.
            cancelBufferTimer();
            if (player != null) {
                //Clean player
                BaseApplication.mainHandler.removeCallbacks(progressRunnable);
                player.release();
                player.blockingClearSurface();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            // The wrapper Surface made in initPlayer is released in finally, so it is released
            // even if the player cleanup throws.
            if (textureSurface != null) {
                textureSurface.release();
                textureSurface = null;
            }
            // Stopped is posted whenever start parameters were set, even if no player existed.
            if (startValue != null) {
                BaseApplication.eventBus.post(new PlayerEvent.Stopped(startFlag, startValue));
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        //Has to exist!
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    /**
     * Same cleanup as onSurfaceTextureDestroyed, but there is no wrapper Surface to release.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            cancelBufferTimer();
            if (player != null) {
                //Clean player
                BaseApplication.mainHandler.removeCallbacks(progressRunnable);
                player.release();
                player.blockingClearSurface();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (startValue != null) {
                BaseApplication.eventBus.post(new PlayerEvent.Stopped(startFlag, startValue));
            }
        }
    }

}
