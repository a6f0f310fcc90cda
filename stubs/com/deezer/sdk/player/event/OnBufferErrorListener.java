// Stand-in for the Deezer Android SDK (not served by any registry). The stand-in player buffers
// nothing, so it reports no buffer errors.
package com.deezer.sdk.player.event;

public interface OnBufferErrorListener {

    void onBufferError(Exception e, double percent);
}
