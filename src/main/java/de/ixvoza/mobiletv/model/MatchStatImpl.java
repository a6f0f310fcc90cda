/*
 * Immutable record of one player event in a match (score, substitution or booking), exposing its
 * final fields through the MatchStat getters.
 */
package de.ixvoza.mobiletv.model;

import java.io.Serializable;

public class MatchStatImpl implements MatchStat, Serializable {
    public final Integer team;
    public final String playerName;
    public final Integer minute;
    public final MatchStatType type;
    public final Object extraInfo;

    public MatchStatImpl(final Integer team, final String playerName, final Integer minute, final MatchStatType type, final Object extraInfo) {
        this.team = team;
        this.playerName = playerName;
        this.minute = minute;
        this.type = type;
        this.extraInfo = extraInfo;
    }


    @Override
    public Integer getTeam() {
        return team;
    }

    @Override
    public String getPlayerName() {
        return playerName;
    }

    @Override
    public Integer getMinute() {
        return minute;
    }

    @Override
    public MatchStatType getType() {
        return type;
    }

    @Override
    public Object getExtraInfo() {
        return extraInfo;
    }


    @Override
    public int compareTo(final MatchStat another) {
        // Reversed order: the other minute is compared to this one, so sorting minutes 10 and 80
        // puts 80 first; a null minute on either side throws NullPointerException.
        return another.getMinute().compareTo(minute);
    }
}
