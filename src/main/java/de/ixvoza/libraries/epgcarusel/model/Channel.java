/*
 * Serializable channel data, passed to fragments inside argument bundles, together with its shows.
 */
package de.ixvoza.libraries.epgcarusel.model;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable{
    public int id;
    public String logoUrl;
    public String previewUrl;
    public List<Show> shows;
}
