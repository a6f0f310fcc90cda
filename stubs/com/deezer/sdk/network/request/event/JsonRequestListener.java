// Stand-in for the Deezer Android SDK (not served by any registry): a listener that gets the answer
// parsed. The app asks it only for playlists, so an answer is read as a Playlist.
package com.deezer.sdk.network.request.event;

import com.deezer.sdk.model.Playlist;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequestListener implements RequestListener {

    @Override
    public final void onComplete(String response, Object requestId) {
        Playlist playlist;
        try {
            playlist = Playlist.fromJson(new JSONObject(response));
        } catch (JSONException e) {
            onUnparsedResult(response, requestId);
            return;
        }
        onResult(playlist, requestId);
    }

    public abstract void onResult(Object result, Object requestId);

    public abstract void onUnparsedResult(String response, Object requestId);
}
