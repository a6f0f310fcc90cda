/*
 * States a match can be in, each with a rank that MatchData.compareTo sorts by.
 */
package de.ixvoza.mobiletv.model;

/**
 * Allowed state of match entity
 */
public enum MatchState {
    /**
     * Ranks put Current (0) before Upcoming (1) before Passed (2), independent of declaration
     * order.
     */
    Passed(2),
    Current(0),
    Upcoming(1),
    ;

    private final int value;

    MatchState(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
