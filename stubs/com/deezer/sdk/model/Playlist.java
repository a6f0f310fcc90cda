// Stand-in for the Deezer Android SDK (not served by any registry): a playlist, read from the
// stand-in server's JSON {id, title, picture, creator:{name}, tracks:[Track]}.
package com.deezer.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Playlist extends AImageOwner {

    private long id;
    private String title;
    private User creator;
    private final List<Track> tracks = new ArrayList<>();

    public static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        playlist.id = json.getLong("id");
        playlist.title = json.getString("title");
        playlist.imageUrl = json.optString("picture", null);
        JSONObject creator = json.optJSONObject("creator");
        playlist.creator = new User(creator != null ? creator.optString("name", null) : null);
        // Tracks must be a bare array here and a missing one throws, while Deezer's web API nests
        // a playlist's tracks under tracks.data.
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            playlist.tracks.add(Track.fromJson(tracks.getJSONObject(i)));
        }
        return playlist;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public User getCreator() {
        return creator;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
