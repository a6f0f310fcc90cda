/*
 * Describes one match; the constructor sets state, start, both teams and id, leaving channel null,
 * both scores 0 and playable false until they are assigned.
 */
package de.ixvoza.mobiletv.skybungesliga.data.model;

import de.ixvoza.mobiletv.model.MatchState;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * One match as the Sky Bundesliga screens show it. Serializable: it travels in bundles as
 * "detail-model".
 */
public class MatchModel implements Serializable {

    public MatchState state;
    public DateTime startDate;
    public TeamModel homeTeam;
    public TeamModel guestTeam;
    public int matchId;
    public int homeScore;
    public int guestScore;
    public ChannelModel channel;
    public boolean playable;

    public MatchModel(MatchState state, DateTime startDate, TeamModel homeTeam, TeamModel guestTeam, Integer matchId)
    {
        this.state = state;
        this.startDate = startDate;
        this.homeTeam = homeTeam;
        this.guestTeam = guestTeam;
        // matchId arrives as an Integer and is unboxed into the int field, so passing null throws
        // NullPointerException.
        this.matchId = matchId;
    }
}
