package de.ixvoza.mobiletv.api;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.deezer.sdk.player.PlayerWrapper;
import com.deezer.sdk.player.PlaylistPlayer;
import com.deezer.sdk.player.event.OnBufferErrorListener;
import com.deezer.sdk.player.event.OnPlayerErrorListener;
import com.deezer.sdk.player.event.OnPlayerProgressListener;
import com.deezer.sdk.player.event.OnPlayerStateChangeListener;
import com.deezer.sdk.player.event.PlayerState;
import com.deezer.sdk.player.exception.StreamLimitationException;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.DeezerPlayerEvent;
import de.ixvoza.mobiletv.interfaces.DeezerPlayerListener;
import de.ixvoza.mobiletv.model.Track;

/**
 * This class manages media playback through the Deezer player and forwards its
 * progress and state changes to a listener.
 */
public class DeezerPlayerManager implements OnBufferErrorListener, OnPlayerErrorListener, OnPlayerProgressListener, OnPlayerStateChangeListener {

    /**
     * The single instance is created eagerly, and the player and listener fields are static, so
     * every caller shares one player and one listener.
     */
    private static DeezerPlayerManager instance = new DeezerPlayerManager();

    private static PlayerWrapper playerWrapper;

    private static DeezerPlayerListener listener;

    private long position;

    /**
     * Replaces the shared listener for all callers and returns the singleton, so the last caller
     * to set a listener receives the callbacks.
     */
    public static DeezerPlayerManager withListener(DeezerPlayerListener pListener) {
        listener = pListener;
        return instance;
    }

    /**
     * The player must not be null. This manager registers for progress, state and error callbacks,
     * and release() removes them again.
     */
    public void attachPlayer(PlayerWrapper player) {

        playerWrapper = player;

        // Progress callbacks arrive every 1000 ms, so getPosition() advances in steps of about one
        // second.
        playerWrapper.setPlayerProgressInterval(1000);

        playerWrapper.addOnPlayerProgressListener(this);
        playerWrapper.addOnPlayerStateChangeListener(this);
        playerWrapper.addOnPlayerErrorListener(this);
        playerWrapper.addOnBufferErrorListener(this);
    }

    public void setListener(DeezerPlayerListener pListener) {
        listener = pListener;
    }

    /**
     * Returns false and starts nothing when no player is attached or the player is not a
     * PlaylistPlayer.
     */
    public boolean playPlaylist2(long playlistId, int trackIndex) {
        boolean success = false;
        if(playerWrapper != null && playerWrapper instanceof PlaylistPlayer){
            ((PlaylistPlayer)playerWrapper).playPlaylist(playlistId, trackIndex);
            BaseApplication.eventBus.post(new DeezerPlayerEvent(DeezerPlayerEvent.PlayerEvent.STARTED));
            success = true;
        }
        return success;
    }

    /**
     * Starts or resumes playback of the attached player.
     */
    public boolean play() {
        boolean success = false;
        if(playerWrapper != null) {
            playerWrapper.play();
            BaseApplication.eventBus.post(new DeezerPlayerEvent(DeezerPlayerEvent.PlayerEvent.STARTED));
            success = true;
        }
        return success;
    }

    /**
     * Pause the media that are now playing.
     */
    public boolean pause() {
        boolean success = false;
        if(playerWrapper != null) {
            playerWrapper.pause();
            BaseApplication.eventBus.post(new DeezerPlayerEvent(DeezerPlayerEvent.PlayerEvent.PAUSED));
            success = true;
        }
        return success;
    }

    /**
     * Stops playback if a player is attached.
     */
    public synchronized void stop() {
        if(playerWrapper != null)
            playerWrapper.stop();
    }

    /**
     * Skip to next track in the playlist.
     */
    public boolean skipToNext() {
        // Returns false when no player is attached; otherwise it returns whatever the player
        // reports.
        return playerWrapper != null && playerWrapper.skipToNextTrack();
    }

    /**
     * Skip to previous track in the playlist.
     */
    public boolean skipToPrevious() {
        return playerWrapper != null && playerWrapper.skipToPreviousTrack();
    }

    /**
     * Skip to the given track in the playlist.
     */
    public boolean skipToTrack(int trackIndex) {
        return playerWrapper != null && playerWrapper.skipToTrack(trackIndex);
    }

    /**
     * Get the index of the current track
     * Note: Only available when the player is a playlist player, otherwise 0.
     *
     * @return the current track index.
     */
    public int getCurrentTrackIndex2() {
        // Returns 0 both when no playlist player is attached and when the first track is current,
        // so callers cannot tell these cases apart.
        int trackIndex = 0;
        if(playerWrapper != null && playerWrapper instanceof PlaylistPlayer){
            trackIndex = ((PlaylistPlayer)playerWrapper).getCurrentTrackIndex();
        }
        return trackIndex;
    }

    /**
     * Get the track which is playing
     *
     * @return current track.
     */
    public Track getCurrentTrack2() {
        Track track = null;
        // An empty tracklist returns null instead of asking the player for a current track.
        if(playerWrapper != null && playerWrapper instanceof PlaylistPlayer && ((PlaylistPlayer)playerWrapper).getTracks().size() > 0){
            track = DeezerTrackManager.toModelTrack(((PlaylistPlayer)playerWrapper).getCurrentTrack());
        }
        return track;
    }

    /**
     * Get the track which is playing
     *
     * @return current track.
     */
    public com.deezer.sdk.model.Track getCurrentDeezerTrack() {
        if(playerWrapper != null && playerWrapper instanceof PlaylistPlayer && ((PlaylistPlayer)playerWrapper).getTracks().size() > 0){
            return ((PlaylistPlayer)playerWrapper).getCurrentTrack();
        }
        return null;
    }

    /**
     * Get the player used for the playback
     *
     * @return the player value.
     */
    public PlayerWrapper getPlayer() {
        return playerWrapper;
    }

    /**
     * Get the current state of the player
     *
     * @return the player state value.
     */
    public PlayerState getPlayerState() {
        // Returns null when no player is attached.
        return (playerWrapper != null) ? playerWrapper.getPlayerState() : null;
    }

    /**
     * Stops and releases the player and detaches all listeners from it.
     */
    public synchronized void release() {
        // The position is reset even when there is no live player to release.
        position = 0;
        // After the first call the field is null, so calling release() again does nothing.
        if(playerWrapper != null && playerWrapper.getPlayerState() != PlayerState.RELEASED){
            if (playerWrapper.getPlayerState() != PlayerState.STOPPED) {
                playerWrapper.stop();
            }
            // The listeners are detached before release() so the released player cannot call back
            // into this manager.
            playerWrapper.removeOnPlayerErrorListener(this);
            playerWrapper.removeOnBufferErrorListener(this);
            playerWrapper.removeOnPlayerProgressListener(this);
            playerWrapper.removeOnPlayerStateChangeListener(this);
            playerWrapper.release();
            // Clearing the field makes the other methods return false, null or 0 until
            // attachPlayer is called again.
            playerWrapper = null;
        }
    }

    public long getPosition() {
        return position;
    }

    public void resetPosition() {
        position = 0;
    }

    @Override
    public void onPlayerError(Exception e, long timePosition) {
        // The message is wrapped in an exception, thrown and caught at once, so it can be logged
        // to Crashlytics as a non-fatal report.
        try {
            throw new Exception("[DEEZER] onPlayerError: " + e.toString() + " - timePosition: " + timePosition);
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }
        // A stream limitation is reported at once as ERROR. Other errors get a one-second grace
        // period so the player can recover.
        if(e instanceof StreamLimitationException){
            BaseApplication.eventBus.post(new DeezerPlayerEvent(DeezerPlayerEvent.PlayerEvent.ERROR));
        }else{
            // after a second, stop the player and show an error if it is not playing
            try{
                // new Handler() needs a Looper on the calling thread. Without one it throws, the
                // catch below absorbs the exception, and the delayed check never runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        // The player may have been released during the delay, so it is checked
                        // again at run time. A player that resumed PLAYING is left alone.
                        if(playerWrapper != null && playerWrapper.getPlayerState() != PlayerState.PLAYING) {
                            stop();
                            Toast.makeText(BaseApplication.instance.getApplicationContext(), R.string.error_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1000);
            }catch (Exception exception){
                // nothing to do here
            }
        }
    }

    @Override
    public void onBufferError(Exception e, double percent) {
        try {
            throw new Exception("[DEEZER] onBufferError: " + e.toString() + " - percent: " + percent);
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }

        // A buffer error only shows a toast. Playback is not stopped here.
        Toast.makeText(BaseApplication.instance.getApplicationContext(), R.string.error_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayerProgress(long position) {
        // notify progress listener
        if (listener != null) {
            // The position is stored only while a listener is set. Otherwise getPosition() keeps
            // its last value.
            this.position = position;
            listener.onPositionChanged(position);
        }
    }

    @Override
    public void onPlayerStateChange(PlayerState playerState, long position) {

        // State changes, including the STOPPED event, are forwarded only while a listener is set.
        if(listener != null){
            // notify state listener
            listener.onPlayerStateChanged(playerState, position);

            if(playerState == PlayerState.STOPPED){
                BaseApplication.eventBus.post(new DeezerPlayerEvent(DeezerPlayerEvent.PlayerEvent.STOPPED));
            }
        }

    }

}
