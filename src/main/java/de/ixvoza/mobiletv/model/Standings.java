/*
 * Top-level wrapper Jackson uses for a standings response; the soccerDocument key holds the
 * SoccerDocumentStandings with the table itself.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Standings implements Serializable {
    @JsonProperty("soccerDocument")
    public SoccerDocumentStandings soccerDocumentStandings;
}
