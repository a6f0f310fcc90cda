/*
 * Maps a live soccer results JSON response into nested types: a soccer document with competition
 * and season data and a list of match entries, each holding a result with game id, status, period
 * and home and away team data. Every nested class ignores unknown JSON keys, so extra fields in
 * the response do not stop parsing. Lists start empty, so a response that omits those keys yields
 * empty lists rather than null.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * Model of live soccer results
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class LiveResults implements Serializable {

    @JsonProperty("soccerDocument")
    public SoccerDocument soccerDocument;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class SoccerDocument implements Serializable {

        @JsonProperty("competitionId")
        public Integer competitionId;

        @JsonProperty("seasonId")
        public Integer seasonId;

        @JsonProperty("competitionName")
        public String competitionName;

        @JsonProperty("seasonName")
        public String seasonName;

        /**
         * Final, so code cannot swap the list; readers and writers work on this one instance.
         */
        @JsonProperty("matchData")
        public final List<MatchData> matchDataList = Lists.newArrayList();

        /**
         * Distinct from the top-level MatchData model, which holds one of these through
         * setLiveMatchData and getLiveMatchData.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class MatchData implements Serializable {

            @JsonProperty("result")
            public Result result;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static final class Result implements Serializable {


                /**
                 * Boxed, so it stays null when the JSON has no "gameId".
                 */
                @JsonProperty("gameId")
                public Integer gameId;

                @JsonProperty("timestamp")
                public String timestamp;

                @JsonProperty("matchStatus")
                public String matchStatus;

                @JsonProperty("period")
                public String period;

                @JsonProperty("awayTeam")
                public TeamData awayTeam;

                @JsonProperty("homeTeam")
                public TeamData homeTeam;

                @JsonIgnoreProperties(ignoreUnknown = true)
                public static final class TeamData implements Serializable {

                    @JsonProperty("teamId")
                    public Integer teamId;

                    @JsonProperty("teamCode")
                    public String teamCode;

                    @JsonProperty("teamName")
                    public String teamName;

                    /**
                     * An Integer, so it stays null rather than 0 when the JSON omits the score.
                     */
                    @JsonProperty("score")
                    public Integer score;

                    @JsonProperty("scorers")
                    public List<Scorer> scorers = Lists.newArrayList();

                    @JsonProperty("substitutions")
                    public List<Substitution> substitutions = Lists.newArrayList();

                    @JsonProperty("bookings")
                    public Bookings bookings;

                }
            }
        }
    }
}
