/*
 * Jackson model of app or service info: a localized name, a service id, and amount, vat and
 * currency strings. Unknown JSON fields are ignored both here and in Name, so extra server fields
 * don't fail parsing.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class AppInfo implements Serializable {

    @JsonProperty("name")
    public Name name;

    @JsonProperty("serviceId")
    public String serviceId;

    @JsonProperty("amount")
    public String amount;

    @JsonProperty("vat")
    public String vat;

    @JsonProperty("currency")
    public String currency;

    /**
     * Name
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Name {

        @JsonProperty("lang")
        public String lang;

        @JsonProperty("content")
        public String content;

    }
}
