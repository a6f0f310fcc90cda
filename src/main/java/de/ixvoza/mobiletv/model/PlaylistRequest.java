/*
 * Pairs a request id string with the numeric id of a playlist.
 */
package de.ixvoza.mobiletv.model;

public class PlaylistRequest {
    public String requestId;
    public int playlistId;

    public PlaylistRequest(String requestId, int playlistId)
    {
        this.requestId = requestId;
        this.playlistId = playlistId;
    }
}
