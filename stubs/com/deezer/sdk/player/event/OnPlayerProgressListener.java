// Stand-in for the Deezer Android SDK (not served by any registry).
package com.deezer.sdk.player.event;

public interface OnPlayerProgressListener {

    /** @param position the position in the current track, in ms */
    void onPlayerProgress(long position);
}
