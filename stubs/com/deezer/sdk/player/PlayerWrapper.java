// Stand-in for the Deezer Android SDK (not served by any registry): a player, as the app drives it.
package com.deezer.sdk.player;

import com.deezer.sdk.player.event.OnBufferErrorListener;
import com.deezer.sdk.player.event.OnPlayerErrorListener;
import com.deezer.sdk.player.event.OnPlayerProgressListener;
import com.deezer.sdk.player.event.OnPlayerStateChangeListener;
import com.deezer.sdk.player.event.PlayerState;

public interface PlayerWrapper {

    void setPlayerProgressInterval(long interval);

    void addOnPlayerProgressListener(OnPlayerProgressListener listener);

    void removeOnPlayerProgressListener(OnPlayerProgressListener listener);

    void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

    void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    void removeOnPlayerErrorListener(OnPlayerErrorListener listener);

    void addOnBufferErrorListener(OnBufferErrorListener listener);

    void removeOnBufferErrorListener(OnBufferErrorListener listener);

    void play();

    void pause();

    void stop();

    void release();

    void seek(long position);

    PlayerState getPlayerState();

    boolean skipToNextTrack();

    boolean skipToPreviousTrack();

    boolean skipToTrack(int index);
}
