package de.ixvoza.mobiletv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Deezer playlist as the app shows it. type is DeezerCard.PLAYLIST or DeezerCard.RADIO.
 */
public class Playlist implements Serializable {

    public int type;
    public long id;
    public String title;
    public String subtitle;
    public String pictureUrl;
    public List<Track> tracks = new ArrayList<Track>();

    public Playlist(int type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }
}
