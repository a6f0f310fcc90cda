/*
 * Jackson maps a JSON object into this tree: a top-level match plus a timestamp. The match carries
 * team ids and names, a match day, an Editorial with a language and report strings, and a list of
 * PreviousMeeting entries. Each meeting holds competition, season, match info and per-team data.
 * Every class skips unknown keys, so extra fields in the payload do not make parsing fail, and all
 * of them implement Serializable so the whole tree can be passed as one object.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Lists;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PreMatch implements Serializable {
    @JsonProperty("match")
    public Match match;
    @JsonProperty("timestamp")
    public String timestamp;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Match implements Serializable {
        @JsonProperty("matchId")
        public Integer matchId;
        @JsonProperty("homeTeamId")
        public Integer homeTeamId;
        @JsonProperty("awayTeamId")
        public Integer awayTeamId;
        @JsonProperty("homeTeamName")
        public String homeTeamName;
        @JsonProperty("awayTeamName")
        public String awayTeamName;
        @JsonProperty("matchDay")
        public Integer matchDay;
        @JsonProperty("editorial")
        public Editorial editorial;
        /**
         * Starts as an empty list, so when the key is absent from the JSON callers can iterate
         * without a null check.
         */
        @JsonProperty("previousMeetings")
        public List<PreviousMeeting> previousMeetings = Lists.newArrayList();
        /**
         * Excluded from JSON mapping, so it stays 0 after parsing until other code assigns it.
         */
        @JsonIgnore
        public int id;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class Editorial implements Serializable {
            @JsonProperty("lang")
            public String lang;
            @JsonProperty("reports")
            public List<String> reports;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class PreviousMeeting implements Serializable {
            @JsonProperty("competitionId")
            public Integer competitionId;
            @JsonProperty("seasonId")
            public Integer seasonId;
            @JsonProperty("matchInfo")
            public MatchInfo matchInfo;
            /**
             * Also starts empty, so a meeting without teamData still yields a list to iterate.
             */
            @JsonProperty("teamData")
            public List<TeamData> teamData = Lists.newArrayList();

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static final class TeamData implements Serializable {
                @JsonProperty("teamId")
                public Integer teamId;
                @JsonProperty("side")
                public String side;
                @JsonProperty("name")
                public String name;
                @JsonProperty("score")
                public Integer score;
            }
        }
    }
}
