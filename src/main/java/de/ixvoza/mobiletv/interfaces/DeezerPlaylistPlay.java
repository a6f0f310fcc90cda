/*
 * Single-method callback whose play() is invoked to start playback.
 */
package de.ixvoza.mobiletv.interfaces;

public interface DeezerPlaylistPlay {

    public  void play();

}
