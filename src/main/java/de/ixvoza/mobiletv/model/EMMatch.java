/*
 * One match entry with home and guest teams, kick-off time as text, channel and a feed flag;
 * unknown JSON keys are ignored.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EMMatch implements Serializable {
    /**
     * Both times stay -1 until assigned.
     */
    public long start = -1;
    public long end = -1;
    public int duration;
    
    public class EMTeam implements Serializable {
        public String name;
        public String key;
    }

    public EMTeam home;
    public EMTeam guest;
    public String kickOffTimeInUtc;
    public String match;
    public String channel;

    public boolean feedAvailable;
}
