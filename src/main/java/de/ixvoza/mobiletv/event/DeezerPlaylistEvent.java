/*
 * Carries one added flag; the constructor always overwrites its false initializer.
 */
package de.ixvoza.mobiletv.event;

/**
 * Deezer playlist event
 */
public class DeezerPlaylistEvent {

    private boolean added = false;

    public DeezerPlaylistEvent(boolean added) {
        this.added = added;
    }

    public boolean isAdded() {
        return added;
    }
}
