/*
 * Jackson fills competition, season and match-day details plus the list of match data, skipping
 * unknown keys.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SoccerDocument implements Serializable {
    @JsonProperty("competitionId")
    public Integer competitionId;
    @JsonProperty("seasonId")
    public Integer seasonId;
    @JsonProperty("matchDay")
    public Integer matchDay;
    @JsonProperty("competitionName")
    public String competitionName;
    @JsonProperty("seasonName")
    public String seasonName;
    @JsonProperty("timestamp")
    public String timestamp;
    /**
     * The JSON key is matchData; the list starts empty, so a payload without that key yields an
     * empty list rather than null.
     */
    @JsonProperty("matchData")
    public List<MatchData> matchDataList = Lists.newArrayList();
}
