/*
 * Jackson binding for one standings row: each gsx$ column in the JSON is an object whose text sits
 * under $t, so every column maps to an Inner holding that one string.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorldCupStanding {
    @JsonProperty("gsx$teamkey")
    public Inner teamkey;
    @JsonProperty("gsx$team")
    public Inner team;
    @JsonProperty("gsx$group")
    public Inner group;
    @JsonProperty("gsx$position")
    public Inner position;
    @JsonProperty("gsx$games")
    public Inner games;
    @JsonProperty("gsx$wins")
    public Inner wins;
    @JsonProperty("gsx$draws")
    public Inner draws;
    @JsonProperty("gsx$losses")
    public Inner losses;
    @JsonProperty("gsx$points")
    public Inner points;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Inner {
        /**
         * Values stay strings, numeric columns such as points included, so callers must parse
         * them.
         */
        @JsonProperty("$t")
        public String t;
    }
}
