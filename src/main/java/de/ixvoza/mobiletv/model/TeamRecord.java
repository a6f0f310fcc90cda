/*
 * Jackson fills a team's id and name, and its Standing read from the JSON key standings.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class TeamRecord implements Serializable {
    @JsonProperty("teamId")
    public Integer teamId;
    @JsonProperty("name")
    public String name;
    @JsonProperty("standings")
    public Standing standing;

    /**
     * Returns only the name, so string concatenation shows the team name, or "null" when it is
     * absent.
     */
    @Override
    public String toString() {
        return name;
    }
}
