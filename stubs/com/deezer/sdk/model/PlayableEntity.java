// Stand-in for the Deezer Android SDK (not served by any registry): something the player plays.
package com.deezer.sdk.model;

public abstract class PlayableEntity {

    long id;
    String title;
    /** In seconds. */
    long duration;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }
}
