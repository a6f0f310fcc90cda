/*
 * A location read from JSON with country, country code, city and whether it is allowed.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Location implements Serializable {
    @JsonProperty("country")
    public String country;
    /**
     * Field and JSON key are both spelled "coutryCode", so the JSON must use that exact key.
     */
    @JsonProperty("coutryCode")
    public String coutryCode;
    @JsonProperty("city")
    public String city;
    @JsonProperty("allowed")
    public boolean allowed;

    @Override
    public String toString() {
        // For example: Germany(DE)  -  Berlin -> true.
        return country + "(" + coutryCode+")  -  " + city+ " -> " + allowed;
    }
}
