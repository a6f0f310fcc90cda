/*
 * Response for one stream order read from JSON: the playback url with its license server url and
 * authXML, channel logos, a preview url and the show being streamed. The show nests its own title,
 * description and format title types, each a content string with a language code, plus match data
 * with a league name and a live flag. Inside Show the nested Description and FormatTitle classes
 * shadow the package-level classes of the same names, so the show's fields use the nested types.
 * Every class here ignores unknown JSON keys.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class OrderStream implements Serializable {
    @JsonProperty("previewUrl")
    public String previewUrl;
    @JsonProperty("channelLogoUrl")
    public String channelLogoUrl;
    @JsonProperty("channelLogoUrl2")
    public String channelLogoUrl2;
    @JsonProperty("show")
    public Show show;
    /**
     * Together with licenseServerUrl and authXML, these match the three arguments of the
     * PlayerParams constructor.
     */
    @JsonProperty("url")
    public String url;
    @JsonProperty("licenseServerUrl")
    public String licenseServerUrl;
    @JsonProperty("authXML")
    public String authXML;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Show implements Serializable {
        @JsonProperty("showId")
        public String showId;
        @JsonProperty("title")
        public Title title;
        @JsonProperty("description")
        public Description description;
        /**
         * Start, end and duration stay unparsed strings.
         */
        @JsonProperty("start")
        public String start;
        @JsonProperty("end")
        public String end;
        @JsonProperty("duration")
        public String duration;
        /**
         * Boxed, so it stays null when the JSON omits it.
         */
        @JsonProperty("channelId")
        public Integer channelId;
        @JsonProperty("match")
        public Match match;
        @JsonProperty("formatTitle")
        public FormatTitle formatTitle;
        @JsonProperty("imageUrl")
        public String imageUrl;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class Title implements Serializable {
            @JsonProperty("content")
            public String content;
            @JsonProperty("lang")
            public String lang;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class Description implements Serializable {
            @JsonProperty("content")
            public String content;
            @JsonProperty("lang")
            public String lang;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class FormatTitle implements Serializable {
            @JsonProperty("content")
            public String content;
            @JsonProperty("lang")
            public String lang;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class Match implements Serializable {
            @JsonProperty("league")
            public String league;
            /**
             * Primitive boolean, so a missing "live" key reads as false.
             */
            @JsonProperty("live")
            public boolean live;
        }
    }
}
