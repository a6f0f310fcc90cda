// Stand-in for the Deezer Android SDK (not served by any registry). The stand-in player plays no
// stream, so it reports no errors.
package com.deezer.sdk.player.event;

public interface OnPlayerErrorListener {

    void onPlayerError(Exception e, long timePosition);
}
