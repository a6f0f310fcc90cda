package de.ixvoza.mobiletv.api;

import android.content.Context;

import com.deezer.sdk.model.AImageOwner;

import de.ixvoza.mobiletv.model.Playlist;
import de.ixvoza.mobiletv.model.Track;
import de.ixvoza.mobiletv.renderables.DeezerTracklistItemRenderable;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for converting Deezer tracks into the app's models and renderables
 */
public class DeezerTrackManager {

    /**
     * Prepares a playlists tracks for display
     *
     * @param context  context to base renderables on
     * @param playlist contains the tracks which need to be converted into renderables
     * @return the list of generated renderables
     */
    public static List<DeezerTracklistItemRenderable> createRenderables(Context context, Playlist playlist) {

        // A playlist with null tracks gives an empty list. The playlist itself must not be null.
        List<DeezerTracklistItemRenderable> renderables = new ArrayList<>();

        if (playlist.tracks != null) {
            for (int i = 0; i < playlist.tracks.size(); i++) {
                renderables.add(new DeezerTracklistItemRenderable(context, playlist.tracks.get(i)));
            }
        }

        return renderables;
    }

    public static Track toModelTrack(com.deezer.sdk.model.Track in) {

        // The track's album and artist must not be null, or this conversion throws.
        Track out = new Track();
        out.id = in.getId();
        out.title = in.getTitle();
        out.duration = in.getDuration();
        out.coverBig = in.getAlbum().getImageUrl(AImageOwner.ImageSize.big);
        out.coverMedium = in.getAlbum().getImageUrl(AImageOwner.ImageSize.medium);
        out.interpret = in.getArtist().getName();

        return out;
    }

    public static List<Track> toModelTracks(List<com.deezer.sdk.model.Track> tracks) {

        // Produces one model track per input, in the same order. An empty input gives an empty
        // list.
        List<Track> outList = new ArrayList<>();
        for (com.deezer.sdk.model.Track t : tracks) {
            outList.add(toModelTrack(t));
        }

        return outList;
    }
}
