/*
 * Jackson fills these string fields from a JSON object, skipping unknown keys; each field stays
 * null when its key is absent.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushData implements Serializable {
    @JsonProperty("action")
    public String action;
    @JsonProperty("appActionType")
    public String appActionType;
    @JsonProperty("appActionUri")
    public String appActionUri;
    @JsonProperty("text")
    public String text;
    @JsonProperty("alert")
    public String alert;
    @JsonProperty("style")
    public String style;
    @JsonProperty("bigText")
    public String bigText;
    @JsonProperty("summaryText")
    public String summaryText;
    /**
     * The JSON key ends in uppercase URL while the field uses Url, so this annotation is what
     * binds them.
     */
    @JsonProperty("bigPictureURL")
    public String bigPictureUrl;

    public PushData() {
    }

}
