/*
 * Wraps the JSON array "matchStreamInfos" as a list of MatchStreamInfo that starts empty, so a
 * response without that key yields an empty list; unknown keys are ignored.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * Entity representing the list of stream information.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public final class MatchStreamInfos implements Serializable {
    @JsonProperty("matchStreamInfos")
    public List<MatchStreamInfo> items = Lists.newArrayList();
}
