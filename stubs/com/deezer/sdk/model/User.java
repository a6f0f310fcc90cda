// Stand-in for the Deezer Android SDK (not served by any registry): a playlist's creator.
package com.deezer.sdk.model;

public class User {

    private final String name;

    User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
