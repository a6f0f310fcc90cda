package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * response for cancel subscription call
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class CancelSubscriptionResponse implements Serializable {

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
     * status
     */
    @JsonProperty("status")
    public String status;

    /**
     * expiration time
     */
    @JsonProperty("expirationTime")
    public String expirationTime;

    /**
     * subscription
     */
    @JsonProperty("subscription")
    public boolean subscription;

    /**
     * timestamp
     */
    @JsonProperty("timestamp")
    public String timeStamp;
}
