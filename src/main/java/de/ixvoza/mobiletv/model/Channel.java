/*
 * Jackson model of a TV channel with its schedule of shows, plus nested types for show titles,
 * descriptions and live matches. Equality and hashing use only id, and several checks classify
 * channels by fixed ids. getPlayerParams builds playback parameters from an orderStream set after
 * parsing, or from bulk-cached content. Fields marked JsonIgnore, such as orderStream, canPlay,
 * isPlaying and isLive, are runtime state that Jackson neither reads nor writes.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel implements Serializable,Cloneable {

    public Integer id;

    public String name;

    public String contentUri;

    public Integer previewImageTypeId;

    public String previewImage;

    public Boolean wifisupported;

    public String contentOwner;

    public Integer fskRating;

    public String accessType;

    public Integer order;

    public List<String> channelGroups;

    public String channelLogo;

    public String channelLogo2;

    public String channelLogoAlt;

    public String socialMediaSharing;

    public String socialMediaUrl;

    public String servicePoser;

    public String servicePoserId;

    /**
     * Set after parsing; when present, getPlayerParams takes url, licenseServerUrl and authXML
     * from it.
     */
    @JsonIgnore
    public OrderStream orderStream;

    /**
     * Starts empty, so code that iterates shows never sees null even when JSON omits them.
     */
    public List<Show> shows = new ArrayList<Show>();

    /**
     * Starts true, so a channel is playable unless code clears this flag.
     */
    @JsonIgnore
    public boolean canPlay=true;

    @JsonIgnore
    public boolean isPlaying;

    @JsonIgnore
    public boolean isLive;

    /**
     * title
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Title implements Serializable {

        /**
         * lang
         */
        public String lang;

        /**
         * content
         */
        public String content;
    }

    /**
     * formatTitle
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FormatTitle implements Serializable {

        /**
         * lang
         */
        public String lang;

        /**
         * content
         */
        public String content;
    }

    /**
     * description
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Description implements Serializable {

        /**
         * lang
         */
        public String lang;

        /**
         * content
         */
        public String content;
    }

    /**
     * One scheduled broadcast; ordering and length use the cut times when set, otherwise start and
     * end.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Show implements Serializable, Comparable<Show> {

        /**
         * id
         */
        public String showId;

        public String imageUrl;

        /**
         * duration
         */
        public String duration;

        /**
         * start
         */
        @JsonDeserialize(using = DateUtils.IsoDateTimeDeserializer.class)
        public DateTime start;

        /**
         * end
         */
        @JsonDeserialize(using = DateUtils.IsoDateTimeDeserializer.class)
        public DateTime end;

        /**
         * Excluded from JSON, so this back reference stays null until code assigns it; channelId
         * is the parsed link.
         */
        @JsonIgnore
        public Channel channel;

        public Integer channelId;

        /**
         * start converted to local time
         */
        public String localStartDate;

        /**
         * end converted to local time
         */
        public String localEndDate;

        /**
         * An optional replacement for start; getStartCut falls back to start while this is null.
         */
        @JsonIgnore
        private DateTime startCut;

        @JsonIgnore
        private DateTime endCut;

        /**
         * title
         */
        public Title title;
        /**
         * formatTitle
         */
        public FormatTitle formatTitle;
        /**
         * description
         */
        public Description description;
        /**
         * live match
         */
        public Match match;

        /**
         * live match conference
         */
        public MatchConference matchConference;

        public DateTime getStartCut() {
            return startCut == null ? start : startCut;
        }

        public void setStartCut(DateTime startCut) {
            this.startCut = startCut;
        }

        /**
         * Falls back to end when no cut is set, so callers get the cut or the original bound
         * without checking.
         */
        public DateTime getEndCut() {
            return endCut == null ? end : endCut;
        }

        public void setEndCut(DateTime endCut) {
            this.endCut = endCut;
        }

        /**
         * Orders shows by their raw start, ignoring cuts; a null start throws a
         * NullPointerException.
         */
        @Override
        public int compareTo(Show another) {
            return start.compareTo(another.start);
        }

        /**
         * Whole minutes between the cut bounds, truncated; 20:00 to 21:30 gives 90, and 89.5
         * minutes gives 89.
         */
        public int getLengthInMinutes() {
            return (int) ((getEndCut().getMillis() - getStartCut().getMillis()) / 1000 / 60);
        }
    }

    /**
     * live match
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Match implements Serializable {

        /**
         * match id
         */
        public Integer matchId;

        /**
         * teams
         */
        public Teams teams;

        /**
         * league
         */
        public String league;

        /**
         * is live
         */
        public Boolean live;

        /**
         * season id
         */
        public Integer seasonId;

        /**
         * competition id
         */
        public Integer competitionId;
    }

    /**
     * live match conference
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MatchConference implements Serializable {
        /**
         * Starts empty so a conference without teams still yields a usable list.
         */
        public List<Teams> teams = new ArrayList<Teams>();
    }

    /**
     * teams
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Teams implements Serializable {

        /**
         * away team
         */
        public String guest;

        /**
         * home team
         */
        public String home;

        /**
         * match
         */
        public String match;

        /**
         * match id
         */
        public Integer matchId;
    }

    /**
     * Channels for which isSkyChannel is true need an orderStream, and without one they get null.
     * Other channels use the orderStream if set, and otherwise get all-null params when
     * BulkContentController has cached content. In every other case the result is null.
     */
    public PlayerParams getPlayerParams(){
        if(isSkyChannel() && orderStream == null){
            return null;
        }
        if (orderStream != null) {
            return new PlayerParams(orderStream.url, orderStream.licenseServerUrl, orderStream.authXML);
        } else if (BulkContentController.hasCachedContent(this)) {
            return new PlayerParams(null, null, null);
        }
        return null;
    }

    /**
     * Replaces the whole schedule: clears the existing shows, then appends the given ones in
     * order.
     */
    public void addShows(List<Show> shows) {
        this.shows.clear();
        this.shows.addAll(shows);
    }

    public void addShow(Show show){
        shows.add(show);
    }

    /**
     * Channels are equal when their ids are equal, with two null ids counting as equal. hashCode
     * follows the same rule, so channels work as set and map keys by id.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Channel)) {
            return false;
        }
        Integer otherId = Channel.class.cast(o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Returns 12 for channels where isSkyChannel is true, otherwise 2.
     */
    public int getGroupId(){
        return (isSkyChannel()) ? 12 : 2;
    }

    /**
     * id is unboxed here, so it must not be null; the same holds for the other id checks.
     */
    public boolean isRestricted() {
        return this.id == 1 ||  this.id == 5;
    }
    public boolean isFullyRestricted() {
        return this.id == 7;
    }

    public boolean isSkyChannel() {
        return this.id == 37 || isSkySubChannel();
    }

    public boolean isSkySubChannel() {
        return this.id == 39 || this.id == 40 ||  this.id == 41 || this.id == 42 ||  this.id == 43 || this.id == 44 ||  this.id == 45 || this.id == 46 || this.id == 47;
    }

    /**
     * Object.clone copies field references, so the clone shares the shows list, orderStream and
     * channelGroups with the original.
     */
    @Override
    public Channel clone() throws CloneNotSupportedException {
        return (Channel) super.clone();
    }
}
