/*
 * Jackson fills one side of a match, skipping unknown keys: team id, side, name, full-time and
 * half-time scores, scorers, substitutions and bookings.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class TeamData implements Serializable {
    @JsonProperty("teamId")
    public Integer teamId;
    @JsonProperty("side")
    public String side;
    @JsonProperty("name")
    public String name;
    @JsonProperty("score")
    public Integer score;
    @JsonProperty("halfScore")
    public Integer halfScore;
    /**
     * Both lists start empty, so absent keys give empty lists rather than null; bookings has no
     * default and stays null.
     */
    @JsonProperty("scorers")
    public List<Scorer> scorers = Lists.newArrayList();
    @JsonProperty("substitutions")
    public List<Substitution> substitutions = Lists.newArrayList();
    @JsonProperty("bookings")
    public Bookings bookings;
}
