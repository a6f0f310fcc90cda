/*
 * Jackson fills an age and account flags; all fields are primitives, so missing keys leave 0 or
 * false.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Subscriber implements Serializable {
    @JsonProperty("age")
    public int age;
    @JsonProperty("hasOnNetFlat")
    public boolean hasOnNetFlat;
    @JsonProperty("isSky12mPromoAvailable")
    public boolean sky12mPromoAvailable;
    @JsonProperty("isThrottled")
    public boolean isThrottled;
    /**
     * Bound to the JSON key ppeContent, not to a key matching the field name.
     */
    @JsonProperty("ppeContent")
    public boolean isAruba;

}
