// Stand-in for the Deezer Android SDK (not served by any registry): a track's album (its cover).
package com.deezer.sdk.model;

public class Album extends AImageOwner {
}
