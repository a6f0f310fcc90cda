/*
 * Jackson fills one match row whose keys start with gsx$ and whose values are objects wrapping
 * text under $t, held here as Inner. channel is excluded from JSON and stays null after parsing.
 * The getters build start and end strings and per-team scores from that text.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorldCupMatch {

    @JsonIgnore
    public Channel channel;
    @JsonProperty("gsx$game")
    public Inner game;
    @JsonProperty("gsx$phase")
    public Inner phase;
    @JsonProperty("gsx$group")
    public Inner group;
    @JsonProperty("gsx$weekday")
    public Inner weekday;
    @JsonProperty("gsx$date")
    public Inner date;
    @JsonProperty("gsx$kickoff")
    public Inner kickoff;
    @JsonProperty("gsx$start")
    public Inner start;
    @JsonProperty("gsx$end")
    public Inner end;
    @JsonProperty("gsx$location")
    public Inner location;
    @JsonProperty("gsx$team1")
    public Inner team1;
    @JsonProperty("gsx$team1key")
    public Inner team1key;
    @JsonProperty("gsx$team2")
    public Inner team2;
    @JsonProperty("gsx$team2key")
    public Inner team2key;
    @JsonProperty("gsx$result")
    public Inner result;
    @JsonProperty("gsx$channel")
    public Inner channelId;


    /**
     * Uses start when it holds non-empty text and falls back to kickoff otherwise. Date text D
     * with start text S gives "D S"; with an empty start it gives D, a space and the kickoff text.
     * date must be set, and kickoff too when start is empty.
     */
    public String getStartTime() {
        return start != null && start.t != null && !start.t.isEmpty()? date.t + " " + start.t : date.t + " " + kickoff.t;
    }

    /**
     * Needs both date and end set; the result is their texts joined by one space.
     */
    public String getEndTime() {
        return date.t + " " + end.t;
    }

    /**
     * Splits result on " - ": "2 - 1" gives "2" for index 0 and "1" for index 1. Text that does
     * not split into exactly two parts gives "-". result must be set, and index must be 0 or 1.
     */
    public String getTeamScore(int index) {
        String[] parts = result.t.split(" - ");
        return parts.length == 2 ? parts[index] : "-";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Inner {
        @JsonProperty("$t")
        public String t;
    }

}
