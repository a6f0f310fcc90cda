/*
 * A match's identifying and scheduling details read from JSON, with unknown keys skipped.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Model of match information.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public final class MatchInfo implements Serializable {

    /**
     * MatchData bases its hashCode, equals and toString on this id.
     */
    @JsonProperty("matchId")
    public Integer matchId;
    @JsonProperty("matchDay")
    public Integer matchDay;
    @JsonProperty("date")
    public String date;
    /**
     * MatchData parses this text for the start time when stream info gives none, and for the end
     * time, 115 minutes later, when no stream info is set.
     */
    @JsonProperty("localDate")
    public String localDate;
    @JsonProperty("city")
    public String city;
    @JsonProperty("venue")
    public String venue;
    @JsonProperty("matchType")
    public String matchType;
    @JsonProperty("tz")
    public String tz;
    @JsonProperty("period")
    public String period;
    @JsonProperty("roundNumber")
    public String roundNumber;
    @JsonProperty("roundType")
    public String roundType;
    @JsonProperty("neutral")
    public String neutral;
    @JsonProperty("postponed")
    public String postponed;
    @JsonProperty("abandoned")
    public String abandoned;
    /**
     * Primitive boolean, so a missing key reads as false.
     */
    @JsonProperty("recapVideoAvailable")
    public boolean recapVideoAvailable;
}
