package de.ixvoza.mobiletv.model;

/**
 * Model of match statistic related to players - substitution, score, bookings
 */

public interface MatchStat extends Comparable<MatchStat> {
    /**
     * Kind of event reported by getType.
     */
    public enum MatchStatType {
        Score, Substitution, Booking
    }

    Integer getTeam();

    String getPlayerName();

    Integer getMinute();

    MatchStatType getType();

    Object getExtraInfo();
}
