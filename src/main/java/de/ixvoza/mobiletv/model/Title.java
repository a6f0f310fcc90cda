/*
 * Jackson maps a language code and its text content into one title, ignoring unknown keys.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Title implements Serializable {
    @JsonProperty("lang")
    public String lang;
    @JsonProperty("content")
    public String content;
}
