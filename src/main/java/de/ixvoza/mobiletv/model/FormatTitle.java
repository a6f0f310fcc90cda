/*
 * A title text with its language code from the JSON keys "content" and "lang"; any other key is
 * ignored.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class FormatTitle implements Serializable {
    @JsonProperty("content")
    public String content;
    @JsonProperty("lang")
    public String lang;
}
