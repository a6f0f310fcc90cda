/*
 * Jackson binding for the standings feed: feed.entry becomes a list of WorldCupStanding rows, and
 * unknown JSON fields are ignored.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorldCupStandings {
    public Feed feed;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Feed {
        public List<WorldCupStanding> entry;
    }
}
