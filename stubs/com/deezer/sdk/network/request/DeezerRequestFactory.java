// Stand-in for the Deezer Android SDK (not served by any registry): the requests the app makes, as
// paths on the stand-in server (GET /deezer/user/me, GET /deezer/playlist/{id}).
package com.deezer.sdk.network.request;

public class DeezerRequestFactory {

    public static DeezerRequest requestCurrentUser() {
        return new DeezerRequest("/deezer/user/me", true);
    }

    public static DeezerRequest requestPlaylist(long playlistId) {
        return new DeezerRequest("/deezer/playlist/" + playlistId, false);
    }
}
