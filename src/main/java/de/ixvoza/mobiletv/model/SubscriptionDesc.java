/*
 * Jackson fills the texts of a subscription description as strings. These are a title, numbered
 * description lines desc_0 to desc_10, cancellation terms, a purchase button label, opt-in texts,
 * a teaser and channel logos. getDescription(index) gives indexed access to the numbered lines.
 * desc_count arrives as text, so any numeric use needs parsing first.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionDesc implements Serializable {

    @JsonProperty("title")
    public String title;
    @JsonProperty("desc_count")
    public String desc_count;
    @JsonProperty("desc_0")
    public String desc_0;
    @JsonProperty("desc_1")
    public String desc_1;
    @JsonProperty("desc_2")
    public String desc_2;
    @JsonProperty("desc_3")
    public String desc_3;
    @JsonProperty("desc_4")
    public String desc_4;
    @JsonProperty("desc_5")
    public String desc_5;
    @JsonProperty("desc_6")
    public String desc_6;
    @JsonProperty("desc_7")
    public String desc_7;
    @JsonProperty("desc_8")
    public String desc_8;
    @JsonProperty("desc_9")
    public String desc_9;
    @JsonProperty("desc_10")
    public String desc_10;
    /**
     * The keys cancellation_terms, info_optin and contact_optin map to the shorter field names
     * cancel_terms, info and contact.
     */
    @JsonProperty("cancellation_terms")
    public String cancel_terms;
    @JsonProperty("purchase_button")
    public String purchase_button;
    @JsonProperty("info_optin")
    public String info;
    @JsonProperty("teaser")
    public String teaser;
    @JsonProperty("channel_logos")
    public String channel_logos;
    @JsonProperty("contact_optin")
    public String contact;

    /**
     * Checks the range 0 to 10 first, then walks a ternary chain to the matching field.
     * getDescription(3) returns desc_3, while -1 or 11 return null, as does any line whose key was
     * absent from the JSON.
     */
    public String getDescription(int index) {
        return (index >= 0 && index <= 10) ?
                index == 0 ? desc_0 :
                        index == 1 ? desc_1 :
                                index == 2 ? desc_2 :
                                        index == 3 ? desc_3 :
                                                index == 4 ? desc_4 :
                                                        index == 5 ? desc_5 :
                                                                index == 6 ? desc_6 :
                                                                        index == 7 ? desc_7 :
                                                                                index == 8 ? desc_8 :
                                                                                        index == 9 ? desc_9 :
                                                                                                index == 10 ? desc_10 : null
                : null;
    }
}
