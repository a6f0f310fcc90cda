/*
 * One key/value pair of app configuration read from JSON; Jackson binds only "key" and "value" and
 * skips any other key.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Model of app configuration
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Config implements Serializable {
    @JsonProperty("key")
    public String key;
    @JsonProperty("value")
    public String value;
}
