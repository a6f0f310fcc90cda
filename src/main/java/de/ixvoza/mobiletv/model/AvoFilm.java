/*
 * Jackson model of a film post whose HTML content is split lazily. getLead and getMore call
 * splitContent the first time either part is missing, and then return the cached lead and
 * remainder.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvoFilm {

    public static final String HD_HIGH = "_1700000.mp4";
    public static final String SD_HIGH = "_2000000.mp4";
    public static final String HD_MID = "_1000000.mp4";
    public static final String SD_MID = "_1000000.mp4";
    public static final String HD_LOW = "_600000.mp4";
    public static final String SD_LOW = "_600000.mp4";

    public int id;
    public String slug;
    public String title;
    public String content;
    public String thumbnail;
    public List<Integer> categories;
    public CustomFields custom_fields;
    private String lead;
    private String more;

    public String getLead() {
        if (this.lead == null || more == null){
            splitContent();
        }
        return lead;
    }

    public String getMore() {
        if (this.lead == null || more == null){
            splitContent();
        }
        return more;
    }

    /**
     * Drops the first and last characters of the genre field's string form, so "[Drama, Comedy]"
     * becomes "Drama, Comedy".
     */
    public String getGenres(){
        String list = custom_fields.TV_Movie_Genre.toString();
        list = list.substring(1, list.length()-1);
        return list;
    }

    /**
     * The cut falls after the first "</p>" and its four characters, so "<p>Hi</p>rest" gives lead
     * "<p>Hi</p>" and more "rest". Without that tag the cut falls at index 254.
     */
    private void splitContent() {
        int end = content.indexOf("</p>");
        if (end == -1) {
            end = 250;
        }
        lead = content.substring(0,end + 4);
        more = content.substring(end + 4, content.length());
    }
}
