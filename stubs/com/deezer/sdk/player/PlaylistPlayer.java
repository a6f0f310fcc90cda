// Stand-in for the Deezer Android SDK (not served by any registry): plays a playlist as a clock, with
// no sound. playPlaylist loads the playlist from the stand-in server (GET /deezer/playlist/{id}) and
// plays from the given track; each track runs for its duration on the main looper's clock, with
// progress reported every progress interval, and then the next one starts.
package com.deezer.sdk.player;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.model.Track;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.RequestListener;
import com.deezer.sdk.player.event.OnBufferErrorListener;
import com.deezer.sdk.player.event.OnPlayerErrorListener;
import com.deezer.sdk.player.event.OnPlayerProgressListener;
import com.deezer.sdk.player.event.OnPlayerStateChangeListener;
import com.deezer.sdk.player.event.PlayerState;
import com.deezer.sdk.player.event.PlayerWrapperListener;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.NetworkStateChecker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPlayer implements PlayerWrapper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeezerConnect connect;
    private final List<OnPlayerProgressListener> progressListeners = new ArrayList<>();
    private final List<OnPlayerStateChangeListener> stateListeners = new ArrayList<>();
    private final List<PlayerWrapperListener> playerListeners = new ArrayList<>();

    private List<Track> tracks = new ArrayList<>();
    private int index;
    private PlayerState state = PlayerState.STOPPED;
    private long progressInterval = 1000;
    /** Position (ms) at the last start or pause, and the clock time of that start. */
    private long position;
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = getPosition();
            long end = tracks.get(index).getDuration() * 1000;
            for (OnPlayerProgressListener listener : new ArrayList<>(progressListeners)) {
                listener.onPlayerProgress(Math.min(now, end));
            }
            if (state != PlayerState.PLAYING) {
                return;
            }
            if (now >= end) {
                for (PlayerWrapperListener listener : new ArrayList<>(playerListeners)) {
                    listener.onTrackEnded(tracks.get(index));
                }
                if (state == PlayerState.PLAYING && !skipToNextTrack()) {
                    stop();
                    for (PlayerWrapperListener listener : new ArrayList<>(playerListeners)) {
                        listener.onAllTracksEnded();
                    }
                }
            } else {
                handler.postDelayed(this, Math.min(progressInterval, end - now));
            }
        }
    };

    /**
     * The application and network checker are ignored, and neither declared exception is ever
     * thrown; only the connection is kept, for loading playlists.
     */
    public PlaylistPlayer(Application application, DeezerConnect connect, NetworkStateChecker checker)
            throws TooManyPlayersExceptions, DeezerError {
        this.connect = connect;
    }

    public void playPlaylist(long playlistId, final int trackIndex) {
        connect.requestAsync(DeezerRequestFactory.requestPlaylist(playlistId), new RequestListener() {
            @Override
            public void onComplete(String response, Object requestId) {
                if (state == PlayerState.RELEASED) {
                    return;
                }
                try {
                    tracks = Playlist.fromJson(new JSONObject(response)).getTracks();
                } catch (Exception e) {
                    onException(e, requestId);
                    return;
                }
                skipToTrack(trackIndex);
            }

            @Override
            public void onException(Exception e, Object requestId) {
                for (PlayerWrapperListener listener : new ArrayList<>(playerListeners)) {
                    listener.onRequestException(e, requestId);
                }
            }
        });
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getCurrentTrackIndex() {
        return index;
    }

    public Track getCurrentTrack() {
        return tracks.isEmpty() ? null : tracks.get(index);
    }

    public void addPlayerListener(PlayerWrapperListener listener) {
        playerListeners.add(listener);
    }

    public void removePlayerListener(PlayerWrapperListener listener) {
        playerListeners.remove(listener);
    }

    @Override
    public void setPlayerProgressInterval(long interval) {
        progressInterval = interval;
    }

    @Override
    public void addOnPlayerProgressListener(OnPlayerProgressListener listener) {
        progressListeners.add(listener);
    }

    @Override
    public void removeOnPlayerProgressListener(OnPlayerProgressListener listener) {
        progressListeners.remove(listener);
    }

    @Override
    public void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * This and the next three methods drop their listener, so no player or buffer error ever
     * reaches the app from this stub.
     */
    @Override
    public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
    }

    @Override
    public void removeOnPlayerErrorListener(OnPlayerErrorListener listener) {
    }

    @Override
    public void addOnBufferErrorListener(OnBufferErrorListener listener) {
    }

    @Override
    public void removeOnBufferErrorListener(OnBufferErrorListener listener) {
    }

    /** Resumes the current track; before a playlist is loaded there is nothing to play. */
    @Override
    public void play() {
        if (!tracks.isEmpty() && (state == PlayerState.PAUSED || state == PlayerState.STOPPED)) {
            startedAt = SystemClock.uptimeMillis();
            setState(PlayerState.PLAYING);
            handler.post(tick);
        }
    }

    @Override
    public void pause() {
        if (state == PlayerState.PLAYING) {
            position = getPosition();
            handler.removeCallbacks(tick);
            setState(PlayerState.PAUSED);
        }
    }

    @Override
    public void stop() {
        if (state == PlayerState.PLAYING || state == PlayerState.PAUSED) {
            position = 0;
            handler.removeCallbacks(tick);
            setState(PlayerState.STOPPED);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        // Only stops the clock and marks the player RELEASED; after this, play, pause, stop and
        // track skips do nothing, and a playlist answer still in flight is dropped.
        setState(PlayerState.RELEASED);
    }

    @Override
    public void seek(long position) {
        // Moves the clock without any range check, notification or new tick; while playing, a
        // position past the track's end ends the track at the next scheduled tick.
        this.position = position;
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    public PlayerState getPlayerState() {
        return state;
    }

    @Override
    public boolean skipToNextTrack() {
        return skipToTrack(index + 1);
    }

    @Override
    public boolean skipToPreviousTrack() {
        return skipToTrack(index - 1);
    }

    /** Plays the track at index from its start. */
    @Override
    public boolean skipToTrack(int index) {
        if (index < 0 || index >= tracks.size() || state == PlayerState.RELEASED) {
            return false;
        }
        this.index = index;
        position = 0;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        state = PlayerState.PLAYING;
        // each track start is reported as PLAYING once it plays, after this call has returned
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnPlayerStateChangeListener listener : new ArrayList<>(stateListeners)) {
                    listener.onPlayerStateChange(state, getPosition());
                }
            }
        });
        for (PlayerWrapperListener listener : new ArrayList<>(playerListeners)) {
            listener.onPlayTrack(tracks.get(index));
        }
        handler.post(tick);
        return true;
    }

    private long getPosition() {
        return state == PlayerState.PLAYING ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    private void setState(PlayerState newState) {
        if (state != newState) {
            state = newState;
            for (OnPlayerStateChangeListener listener : new ArrayList<>(stateListeners)) {
                listener.onPlayerStateChange(newState, getPosition());
            }
        }
    }
}
