package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model of soccer match information.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public final class MatchDay {

    /**
     * Only this key is read; other top-level keys are ignored.
     */
    @JsonProperty("soccerDocument")
    public SoccerDocument soccerDocument;

}
