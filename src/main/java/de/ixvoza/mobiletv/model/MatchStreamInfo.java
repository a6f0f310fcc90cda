/*
 * Stream details for one match read from JSON, keyed by matchId, with times, channel, preview and
 * logo urls.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Model of stream information.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public final class MatchStreamInfo implements Serializable {
    @JsonProperty("matchId")
    public Integer matchId;
    /**
     * Once attached, MatchData takes its start from streamStart when it is set and its end from
     * streamEnd, both parsed with DateUtils.parseSqlDateTime.
     */
    @JsonProperty("streamStart")
    public String streamStart;
    @JsonProperty("streamEnd")
    public String streamEnd;
    @JsonProperty("streamChannel")
    public String streamChannel;
    @JsonProperty("previewUrl")
    public String previewUrl;
    @JsonProperty("channelLogoUrl")
    public String channelLogoUrl;
    @JsonProperty("channelLogoUrl2")
    public String channelLogoUrl2;
    /**
     * Primitive boolean, so a missing key reads as false.
     */
    @JsonProperty("streamDetailsAvailable")
    public boolean streamDetailsAvailable;
}
