/*
 * A player's first name and name read from JSON; Jackson ignores every other key.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Player implements Serializable {
    @JsonProperty("playerFirstName")
    public String playerFirstName;
    @JsonProperty("playerName")
    public String playerName;
}
