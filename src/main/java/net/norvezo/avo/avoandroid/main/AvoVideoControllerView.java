/*
 * Native video handler that AvoPlayer drives through IAvoPlayHandler. It keeps one VideoView
 * inside the given container, remembers the main source separately from whatever is loaded now,
 * and reports VideoView events (prepared, complete, error, tap) back to the player while one is
 * attached. The activity must forward onPause and onResume to it and call destroy when done.
 */
package net.norvezo.avo.avoandroid.main;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * The native player that AvoPlayer drives: a VideoView filling the given container. Positions
 * are reported in milliseconds, seek targets and start offsets come in seconds. A tap on the video
 * asks the player to open the ad (AvoPlayer acts only while an ad runs).
 */
public class AvoVideoControllerView implements IAvoPlayHandler {

    private final Activity activity;
    private final RelativeLayout container;
    private final VideoView videoView;

    /**
     * Null until setPlayer and again after onReleaseFromAvoPlayer, which is why every callback
     * checks it first.
     */
    private AvoPlayer player;
    private String mainSource;
    private int mainSeconds;
    /**
     * The source loaded in the view now, either the main source or an ad. play compares it with
     * mainSource to see whether it must reload.
     */
    private String currentSource;
    /**
     * Set only when onPause actually stopped running playback, so onResume does not start a video
     * the user had paused.
     */
    private boolean resumePlaying;

    public AvoVideoControllerView(Activity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;

        videoView = new VideoView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(videoView, params);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (player != null) {
                    player.callHandlerReady();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (player != null) {
                    player.callHandlerEnd();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AvoVideoControllerView.this.onError();
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not go on to call the completion listener.
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.callHandlerOpenAd(AvoVideoControllerView.this.activity);
                }
            }
        });
    }

    private void load(String src, int seconds) {
        currentSource = src;
        videoView.setVideoURI(Uri.parse(src));
        // Seconds are turned into milliseconds: an offset of 90 seeks to 90000. An offset of 0 or
        // less starts from the beginning without a seek.
        if (seconds > 0) {
            videoView.seekTo(seconds * 1000);
        }
    }

    public void onResume() {
        if (resumePlaying) {
            resumePlaying = false;
            videoView.start();
        }
    }

    public void onPause() {
        if (videoView.isPlaying()) {
            resumePlaying = true;
            videoView.pause();
        }
    }

    public void destroy() {
        videoView.stopPlayback();
        container.removeView(videoView);
    }

    // region IAvoPlayHandler

    @Override
    public void onIsAdChanged(boolean isAd) {
    }

    /** Starts the main source, loading it first when the view holds another one (an ad). */
    @Override
    public void play() {
        // Nothing plays until setSource has given a main source.
        if (mainSource == null) {
            return;
        }
        if (!mainSource.equals(currentSource)) {
            // After an ad, currentSource is the ad's URL, so the main source is loaded again at
            // its stored start offset before playing.
            load(mainSource, mainSeconds);
        }
        videoView.start();
    }

    /** Keeps the main source; it is prepared at once only when nothing else is loaded yet. */
    @Override
    public void setSource(String src, int seconds) {
        mainSource = src;
        mainSeconds = seconds;
        // If a source is already loaded, such as a running ad, the new main source is only stored,
        // and play loads it later.
        if (currentSource == null && src != null) {
            load(src, seconds);
        }
    }

    @Override
    public void onPreRollsFinished() {
    }

    @Override
    public void setInstreamSource(String adSrc, int onSwitchSeconds, boolean existsPreRoll) {
        if (adSrc != null) {
            // The ad replaces whatever is loaded and starts at once. A null ad source leaves the
            // current playback unchanged.
            load(adSrc, onSwitchSeconds);
            videoView.start();
        }
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void onReleaseFromAvoPlayer() {
        videoView.stopPlayback();
        // Clearing currentSource lets the next setSource load straight away instead of waiting for
        // play.
        currentSource = null;
        player = null;
    }

    @Override
    public void setPlayer(AvoPlayer player) {
        this.player = player;
    }

    @Override
    public void seekTo(int seconds) {
        videoView.seekTo(seconds * 1000);
    }

    @Override
    public boolean canInstream() {
        // Always false, so this handler claims no support for instream ads.
        return false;
    }

    /** May come from AvoPlayer's timeout thread: stops and closes the player screen. */
    @Override
    public void onError() {
        // The UI work goes through runOnUiThread because this may be called off the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.stopPlayback();
                activity.finish();
            }
        });
    }

    // endregion
}
