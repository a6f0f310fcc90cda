/*
 * Jackson fills one substitution with the outgoing and incoming Player, timing and reason;
 * toMatchStats splits it into two Substitution statistics for a given team.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Lists;
import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Substitution implements Serializable {
    @JsonProperty("subOff")
    public Player subOff;
    @JsonProperty("subOn")
    public Player subOn;
    @JsonProperty("period")
    public String period;
    @JsonProperty("time")
    public Integer time;
    @JsonProperty("min")
    public Integer min;
    @JsonProperty("sec")
    public Integer sec;
    @JsonProperty("subTimestamp")
    public String subTimestamp;
    @JsonProperty("reason")
    public String reason;

    /**
     * Both subOff and subOn must be non-null, because their name fields are read directly. The Off
     * entry is added before the On entry, both with the same team and time. Each name joins first
     * and last name with a space, skipping a null part.
     */
    public List<MatchStat> toMatchStats(Integer team) {
        List<MatchStat> matchStatList = Lists.newArrayList();

        matchStatList.add(new MatchStatImpl(team, Joiner.on(" ").skipNulls().join(subOff.playerFirstName, subOff.playerName), time, MatchStat.MatchStatType.Substitution, SubstitutionType.Off));
        matchStatList.add(new MatchStatImpl(team, Joiner.on(" ").skipNulls().join(subOn.playerFirstName, subOn.playerName), time, MatchStat.MatchStatType.Substitution, SubstitutionType.On));

        return matchStatList;
    }

    public enum SubstitutionType {
        On, Off
    }
}
