/*
 * Jackson binding for a match feed: feed.entry becomes a list of WorldCupMatch, and unknown JSON
 * fields are ignored.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorldCupMatches {
    public Feed feed;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Feed {
        public List<WorldCupMatch> entry;
    }
}
