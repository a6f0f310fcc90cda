/*
 * Plain serializable record holding interpret, title, two cover URLs, duration and id; TRACK holds
 * the text "track".
 */
package de.ixvoza.mobiletv.model;

import java.io.Serializable;

public class Track implements Serializable {

    public static final String TRACK = "track";
    public String interpret;
    public String title;
    public String coverBig;
    public String coverMedium;
    public long duration;
    public long id;
}
