/*
 * Jackson model of one card event: player names, a time value, minute, second, period and
 * timestamp. Bookings.toMatchStats reads playerFirstName, playerName and time from it to build
 * match stats.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Card
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Card implements Serializable {

    /**
     * Joined after playerFirstName with a single space; whichever part is null is skipped.
     */
    @JsonProperty("playerName")
    public String playerName;

    /**
     * first name
     */
    @JsonProperty("playerFirstName")
    public String playerFirstName;

    /**
     * time
     */
    @JsonProperty("time")
    public Integer time;

    /**
     * min
     */
    @JsonProperty("min")
    public Integer min;

    /**
     * sec
     */
    @JsonProperty("sec")
    public Integer sec;

    /**
     * period
     */
    @JsonProperty("period")
    public String period;

    /**
     * timestamp
     */
    @JsonProperty("timestamp")
    public String timestamp;
}
