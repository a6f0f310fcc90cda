package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * model
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class CheckSubscriptionResponse implements Serializable {

    /**
     * statuscode
     */
    @JsonProperty("statuscode")
    public Integer statusCode;

    /**
     * status text
     */
    @JsonProperty("statustext")
    public String statusText;

    /**
     * subscription
     */
    @JsonProperty("subscription")
    public boolean subscription;

    /**
     * opt-out message enabled
     */
    @JsonProperty("optOutMessageEnabled")
    public boolean optOutMessageEnabled = false;

    /**
     * timestamp
     */
    @JsonProperty("timestamp")
    public String timestamp;

    /**
     * description
     */
    @JsonProperty("description")
    public SubscriptionDesc description;


}
