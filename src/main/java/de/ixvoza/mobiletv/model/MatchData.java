/*
 * Models one soccer match read from JSON, extended with fields the app fills in later: stream
 * info, live results, display flags and a computed state. Start and end times are derived lazily
 * from stream info when present, else from the match's local date, and cached until
 * setMatchStreamInfo clears them and recomputes the state. updateState compares those times with
 * the current time from TimeService, and compareTo sorts by state and then start time. Equality
 * rests on the hash of matchId alone.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.repackaged.com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.util.DateUtils;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

/**
 * Model of match information.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public final class MatchData implements Serializable, Comparable<MatchData> {

    /**
     * Stays Passed until updateState runs, directly or through setMatchStreamInfo.
     */
    @JsonIgnore
    public MatchState matchState = MatchState.Passed;
    @JsonProperty("matchInfo")
    public MatchInfo matchInfo;
    @JsonProperty("teamData")
    public final List<TeamData> teamDataList = Lists.newArrayList();
    @JsonIgnore
    private DateTime dateFrom;
    @JsonIgnore
    private DateTime dateTo;
    @JsonIgnore
    private MatchStreamInfo matchStreamInfo;
    @JsonIgnore
    private LiveResults.SoccerDocument.MatchData liveMatchData;
    @JsonIgnore
    public boolean isPlaying;
    @JsonIgnore
    public int number;
    @JsonIgnore
    public Teams teams;
    @JsonIgnore
    public boolean isMatchDayView;

    public void updateState(){
        // Takes the time from TimeService through the object graph instead of the system clock.
        DateTime now = BaseApplication.objectGraph.get(TimeService.class).currentTime();

            // Both bounds are inclusive: with from 18:00 and to 19:55, now 18:00 or 19:55 gives
            // Current, 17:59 gives Upcoming and 19:56 gives Passed.
            if (now.compareTo(getDateFrom()) >= 0 && now.compareTo(getDateTo()) <= 0) {
                matchState = MatchState.Current;
            } else if (now.compareTo(getDateFrom()) < 0) {
                matchState = MatchState.Upcoming;
            } else {
                matchState = MatchState.Passed;
            }
    }

    public boolean endedInHalfHour(){
        DateTime now = BaseApplication.objectGraph.get(TimeService.class).currentTime();
        long sinceEnd = now.getMillis() - getDateTo().getMillis();
        // True only strictly inside the 30 minutes (1,800,000 ms) after the end; at the end time
        // itself or exactly 30 minutes later it is false.
        return sinceEnd > 0 && sinceEnd < 1000*60*30;
    }

    public DateTime getDateFrom() {
        // Computed once and cached; a stream start wins over localDate whenever stream info has
        // one.
        if (dateFrom == null) {
            if (matchStreamInfo != null && matchStreamInfo.streamStart != null)
                dateFrom = DateUtils.parseSqlDateTime(matchStreamInfo.streamStart);
            else
                dateFrom = DateUtils.parseSqlDateTime(matchInfo.localDate);
        }
        return dateFrom;
    }

    // Without stream info the match is assumed to last 115 minutes
    public DateTime getDateTo() {
        if (dateTo == null) {
            // Only a missing stream info object triggers the fallback; a present stream info
            // always supplies streamEnd to the parser as is, whereas getDateFrom also checks
            // streamStart for null.
            if (matchStreamInfo == null)
            {
                MutableDateTime mutableDateTime = DateUtils.parseSqlDateTime(matchInfo.localDate).toMutableDateTime();
                // For example, localDate 20:45 gives an end of 22:40.
                mutableDateTime.addMinutes(115);
                dateTo = mutableDateTime.toDateTime();
            }
            else
                dateTo = DateUtils.parseSqlDateTime(matchStreamInfo.streamEnd);
        }
        return dateTo;
    }

    public Integer[] getTeamIds() {
        // An empty array when there is no team data, otherwise one teamId per entry in list order.
        Integer[] teamIds = {};
        if (teamDataList != null && teamDataList.size() > 0) {
            teamIds = new Integer[teamDataList.size()];
            for (int i = 0; i < teamDataList.size(); i++) {
                teamIds[i] = teamDataList.get(i).teamId;
            }
        }
        return teamIds;
    }

    public void setMatchStreamInfo(MatchStreamInfo matchStreamInfo) {
        this.matchStreamInfo = matchStreamInfo;
        // Clears the cached times so the getters rederive them from the new stream info;
        // updateState must run after this reset, or the state would reflect the old times.
        dateFrom = null;
        dateTo = null;
        updateState();
    }

    public MatchStreamInfo getMatchStreamInfo() {
        return matchStreamInfo;
    }

    public LiveResults.SoccerDocument.MatchData getLiveMatchData() {
        return liveMatchData;
    }

    public void setLiveMatchData(LiveResults.SoccerDocument.MatchData liveMatchData) {
        this.liveMatchData = liveMatchData;
    }

    @Override
    public int compareTo(MatchData another) {
        // Ranks by state value (Current 0, Upcoming 1, Passed 2), then by start time, so running
        // matches come first and earlier starts lead within a state; the state used is whatever
        // updateState last set.
        return ComparisonChain.start().compare(matchState.getValue(), another.matchState.getValue()).compare(getDateFrom(), another.getDateFrom()).result();
    }

    @Override
    public int hashCode() {
        // Uses only matchId, so a null matchInfo throws NullPointerException here and in equals.
        return Objects.hashCode(matchInfo.matchId);
    }

    @Override public boolean equals(final Object obj) {
        // Two objects count as equal whenever their hash codes match; between MatchData instances
        // that means the same matchId.
        return obj != null && this.hashCode() == obj.hashCode();
    }

    @Override public String toString() {
        return "matchId: " + matchInfo.matchId;
    }
}
