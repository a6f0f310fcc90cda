/*
 * A stream order response holding several content items, each with its own url, content uri,
 * license server url, authXML and connection speed; unknown keys are ignored.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Models of stream information with urls
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public final class OrderStreams implements Serializable {
    /**
     * No default list, so a response without "contentItems" leaves this null and callers must
     * check before iterating.
     */
    @JsonProperty("contentItems")
    public List<ContentItem> contentItems;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class ContentItem implements Serializable {
        @JsonProperty("url")
        public String url;
        @JsonProperty("contentUri")
        public String contentUri;
        @JsonProperty("licenseServerUrl")
        public String licenseServerUrl;
        @JsonProperty("authXML")
        public String authXML;
        /**
         * Stored as the text received.
         */
        @JsonProperty("connectionSpeed")
        public String connectionSpeed;
    }
}
