/*
 * Jackson fills one team's table row: position, points, games played, won, drawn and lost, and
 * goals for and against. Each appears as an overall value with matching home and away splits, plus
 * the position at the start of the match day. All values are Integer, so a key missing from the
 * JSON leaves null rather than 0, and callers must check before unboxing.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Standing implements Serializable {
    @JsonProperty("position")
    public Integer position;
    @JsonProperty("homePosition")
    public Integer homePosition;
    @JsonProperty("awayPosition")
    public Integer awayPosition;
    @JsonProperty("startDayPosition")
    public Integer startDayPosition;
    @JsonProperty("points")
    public Integer points;
    @JsonProperty("homePoints")
    public Integer homePoints;
    @JsonProperty("awayPoints")
    public Integer awayPoints;
    @JsonProperty("played")
    public Integer played;
    @JsonProperty("homePlayed")
    public Integer homePlayed;
    @JsonProperty("awayPlayed")
    public Integer awayPlayed;
    @JsonProperty("won")
    public Integer won;
    @JsonProperty("homeWon")
    public Integer homeWon;
    @JsonProperty("awayWon")
    public Integer awayWon;
    @JsonProperty("drawn")
    public Integer drawn;
    @JsonProperty("homeDrawn")
    public Integer homeDrawn;
    @JsonProperty("awayDrawn")
    public Integer awayDrawn;
    @JsonProperty("lost")
    public Integer lost;
    @JsonProperty("homeLost")
    public Integer homeLost;
    @JsonProperty("awayLost")
    public Integer awayLost;
    /**
     * The JSON key for is a Java keyword, so the field is named forField and bound to that key
     * through the annotation.
     */
    @JsonProperty("for")
    public Integer forField;
    @JsonProperty("homeFor")
    public Integer homeFor;
    @JsonProperty("awayFor")
    public Integer awayFor;
    @JsonProperty("against")
    public Integer against;
    @JsonProperty("homeAgainst")
    public Integer homeAgainst;
    @JsonProperty("awayAgainst")
    public Integer awayAgainst;

}
