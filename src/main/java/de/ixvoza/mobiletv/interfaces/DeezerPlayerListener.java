package de.ixvoza.mobiletv.interfaces;

import com.deezer.sdk.player.event.PlayerState;

/**
 * Deezer player listener for player events invoked by Deezer SDK.
 * 
 */
public interface DeezerPlayerListener {

    /**
     * Position of streamed audio changed.
     * 
     * @param currentSeekPosition
     *            Current position of streamed audio.
     */
    void onPositionChanged(long currentSeekPosition);

    /**
     * Player of audio content changed state.
     * 
     * @param playerState
     *            New player state.
     * @param trackIndex
     *            Index of audio played.
     */
    void onPlayerStateChanged(PlayerState playerState, long trackIndex);
}
