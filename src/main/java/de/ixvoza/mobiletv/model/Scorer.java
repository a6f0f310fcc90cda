/*
 * Jackson fills one goal entry, and toMatchStat turns it into a generic Score statistic for a
 * given team.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Scorer implements Serializable {
    @JsonProperty("goalTimestamp")
    public String goalTimestamp;
    @JsonProperty("playerName")
    public String playerName;
    @JsonProperty("playerFirstName")
    public String playerFirstName;
    @JsonProperty("goalType")
    public String goalType;
    @JsonProperty("period")
    public String period;
    @JsonProperty("time")
    public Integer time;
    @JsonProperty("min")
    public Integer min;
    @JsonProperty("sec")
    public Integer sec;

    /**
     * Joins first and last name with a space, skipping nulls: Jan and Berg give "Jan Berg", and a
     * null first name gives just "Berg". Only time is passed, not min or sec, and null fills the
     * slot where Substitution passes a SubstitutionType.
     */
    public MatchStat toMatchStat(Integer team) {
        return new MatchStatImpl(team, Joiner.on(" ").skipNulls().join(playerFirstName, playerName), time, MatchStat.MatchStatType.Score, null);
    }
}
