/*
 * Wraps one constant of the nested PlayerEvent enum, exposed by a getter; this nested enum is a
 * different type from the package's top-level PlayerEvent class.
 */
package de.ixvoza.mobiletv.event;

/**
 * Deezer player event
 */
public class DeezerPlayerEvent {

    private PlayerEvent playerEvent;

    public DeezerPlayerEvent(PlayerEvent playerEvent) {
        this.playerEvent = playerEvent;
    }

    public PlayerEvent getPlayerEvent() {
        return playerEvent;
    }

    public enum PlayerEvent {
        STARTED,
        PAUSED,
        STOPPED,
        ERROR;
    }

}
