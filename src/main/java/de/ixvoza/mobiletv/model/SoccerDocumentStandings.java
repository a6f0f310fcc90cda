/*
 * Jackson maps a standings document: competition and season details plus a nested path from
 * competition to teamStandings to teamRecords, where each TeamRecord carries one team's Standing.
 * Every level skips unknown keys. The nested classes are static, so Jackson can build them without
 * an outer instance.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Lists;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SoccerDocumentStandings implements Serializable {
    @JsonProperty("competition")
    public Competition competition;
    @JsonProperty("competitionId")
    public Integer competitionId;
    @JsonProperty("seasonId")
    public Integer seasonId;
    @JsonProperty("competitionName")
    public String competitionName;
    @JsonProperty("seasonName")
    public String seasonName;
    @JsonProperty("timestamp")
    public String timestamp;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Competition implements Serializable {
        @JsonProperty("teamStandings")
        public TeamStandings teamStandings;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class TeamStandings implements Serializable {
        @JsonProperty("matchDay")
        public Integer matchDay;
        /**
         * Starts empty, so an absent teamRecords key leaves an empty list for callers to iterate.
         */
        @JsonProperty("teamRecords")
        public List<TeamRecord> teamRecords = Lists.newArrayList();
    }
}
