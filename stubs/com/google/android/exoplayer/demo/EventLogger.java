// Stand-in for ExoPlayer r1's demo-app event logger (not served by any registry): logs a session's
// player events.
package com.google.android.exoplayer.demo;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.demo.player.DemoPlayer;

/**
 * Logs only state changes, errors and video sizes; InfoListener and InternalErrorListener declare
 * no methods in this stub.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";
    private long sessionStart;

    public void startSession() {
        sessionStart = SystemClock.elapsedRealtime();
        Log.d(TAG, "start");
    }

    public void endSession() {
        Log.d(TAG, "end [" + (SystemClock.elapsedRealtime() - sessionStart) + " ms]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }
}
