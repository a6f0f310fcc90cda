/*
 * Jackson fills this from a purchase reply, skipping unknown keys and mapping the lowercase keys
 * purchaseid, statuscode and statustext onto camelCase fields.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PurchaseSubscriptionResponse implements Serializable {
    @JsonProperty("purchaseid")
    public String purchaseId;
    @JsonProperty("statuscode")
    public Integer statusCode;
    @JsonProperty("statustext")
    public String statusText;
    @JsonProperty("initialCredits")
    public Integer initialCredits;
    @JsonProperty("remainingCredits")
    public Integer remainingCredits;
    @JsonProperty("paymentType")
    public Integer paymentType;
    @JsonProperty("timestamp")
    public String timestamp;
    /**
     * Primitive, so it reads false when the key is missing, whereas the Integer fields above stay
     * null.
     */
    @JsonProperty("subscription")
    public boolean subscription;

}
