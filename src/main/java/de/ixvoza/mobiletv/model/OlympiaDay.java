/*
 * A day entry read from JSON with start and end times, a channel and a list of shows; days sort by
 * their order field.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OlympiaDay implements Serializable, Comparable<OlympiaDay>{
    public String day;
    public String startTime;
    public String endTime;
    public String channel;
    public Integer order;
    /**
     * Stays null when the JSON has no "shows" key, since no default list is set.
     */
    public ArrayList<Show> shows;

    @Override
    public int compareTo(OlympiaDay another) {
        // Ascending by order; because order is a boxed Integer, a null on either side throws
        // NullPointerException.
        return order.compareTo(another.order);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Show implements Serializable{
        public String title;
        public String start;
        public String end;
    }
}
