/*
 * Jackson reads a single status string. The three static constants hold the texts ACTIVE, INACTIVE
 * and UNKNOWN to compare it with, and being static they are not serialized.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class StreamingClientStatus implements Serializable {
    public final static String Active = "ACTIVE";
    public final static String Inactive = "INACTIVE";
    public final static String Unknown = "UNKNOWN";

    @JsonProperty("status")
    public String status;
}
