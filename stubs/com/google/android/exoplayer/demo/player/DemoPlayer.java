// Stand-in for ExoPlayer r1's demo-app player (not served by any registry). It decodes and shows
// nothing: prepare() reports STATE_PREPARING, has the renderer builder read the stream's media and
// then, on the main looper, reports STATE_READY; while it plays, the position runs with the clock.
// The duration is the one the media names (a DASH manifest's mediaPresentationDuration), else
// ExoPlayer.UNKNOWN_TIME (a live stream).
package com.google.android.exoplayer.demo.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

public class DemoPlayer {

    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** The stand-in has no renderer events to report. */
    public interface InfoListener {
    }

    /** The stand-in has no internal errors to report. */
    public interface InternalErrorListener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private long position;
    private long startedAt;
    private long duration = ExoPlayer.UNKNOWN_TIME;
    private final RendererBuilder rendererBuilder;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    /** The renderer builder's answer, on any thread: the media's duration in ms or UNKNOWN_TIME. */
    public void onRenderers(final long durationMs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == ExoPlayer.STATE_PREPARING) {
                    duration = durationMs;
                    setState(ExoPlayer.STATE_READY, playWhenReady);
                }
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
    }

    public void prepare() {
        position = 0;
        setState(ExoPlayer.STATE_PREPARING, playWhenReady);
        rendererBuilder.buildRenderers(this);
    }

    public void setSurface(Surface surface) {
    }

    public void blockingClearSurface() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        setState(state, playWhenReady);
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        startedAt = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        return isPlaying() ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public long getDuration() {
        return duration;
    }

    public void release() {
        position = getCurrentPosition();
        state = ExoPlayer.STATE_IDLE;
        listeners.clear();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    private boolean isPlaying() {
        return playWhenReady && state == ExoPlayer.STATE_READY;
    }

    /** Reports a change of state or of playWhenReady to the listeners, as ExoPlayer does. */
    private void setState(int newState, boolean newPlayWhenReady) {
        if (newState == state && newPlayWhenReady == playWhenReady) {
            return;
        }
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        state = newState;
        playWhenReady = newPlayWhenReady;
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private final MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) DemoPlayer.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) DemoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            DemoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return DemoPlayer.this.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return 100;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };
}
