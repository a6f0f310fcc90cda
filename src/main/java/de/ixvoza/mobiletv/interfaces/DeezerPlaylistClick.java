/*
 * Callback for clicks and long clicks on a playlist, given either as a Playlist object or by its
 * id.
 */
package de.ixvoza.mobiletv.interfaces;

import de.ixvoza.mobiletv.model.Playlist;

public interface DeezerPlaylistClick {

    void onPlaylistClick(Playlist playlist);

    void onPlaylistIdClick(String id);

    void onPlaylistLongClick(Playlist playlist);

    void onPlaylistIdLongClick(String id);
}
