// Stand-in for the Deezer Android SDK (not served by any registry): a track's artist.
package com.deezer.sdk.model;

public class Artist {

    private final String name;

    Artist(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
