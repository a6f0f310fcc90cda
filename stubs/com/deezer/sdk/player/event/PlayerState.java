// Stand-in for the Deezer Android SDK (not served by any registry): the states of a player.
package com.deezer.sdk.player.event;

public enum PlayerState {
    PLAYING, PAUSED, STOPPED, RELEASED
}
