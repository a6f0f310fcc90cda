// Stand-in for the Deezer Android SDK (not served by any registry): a track of a playlist, read from
// the stand-in server's JSON {id, title, duration, readable, album:{cover}, artist:{name}}.
package com.deezer.sdk.model;

import org.json.JSONObject;

public class Track extends PlayableEntity {

    private boolean readable;
    private Album album;
    private Artist artist;

    static Track fromJson(JSONObject json) {
        Track track = new Track();
        track.id = json.optLong("id");
        track.title = json.optString("title");
        track.duration = json.optLong("duration");
        track.readable = json.optBoolean("readable", true);
        track.album = new Album();
        JSONObject album = json.optJSONObject("album");
        track.album.imageUrl = album != null ? album.optString("cover", null) : null;
        JSONObject artist = json.optJSONObject("artist");
        track.artist = new Artist(artist != null ? artist.optString("name", null) : null);
        return track;
    }

    public boolean isReadable() {
        return readable;
    }

    public Album getAlbum() {
        return album;
    }

    public Artist getArtist() {
        return artist;
    }
}
