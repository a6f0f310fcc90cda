/*
 * Carries a match id as a String plus a fromSystem flag; the no-argument form gives a null id and
 * false.
 */
package de.ixvoza.mobiletv.event;

/**
 * If matchId is null, no specific reminder is given.
 */
public final class ReminderRemovedEvent {

    public final String matchId;

    public final boolean fromSystem;

    public ReminderRemovedEvent() {
        this.matchId = null;
        this.fromSystem = false;
    }

    public ReminderRemovedEvent(final Integer matchId, boolean fromSystem) {
        // An Integer id is turned into text, so 42 becomes "42".
        this.matchId = String.valueOf(matchId);
        this.fromSystem = fromSystem;
    }
    public ReminderRemovedEvent(final String matchId, boolean fromSystem) {
        this.matchId = matchId;
        this.fromSystem = fromSystem;
    }
}
