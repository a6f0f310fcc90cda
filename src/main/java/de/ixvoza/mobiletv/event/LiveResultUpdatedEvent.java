/*
 * Carries one MatchData from the nested LiveResults soccer document in a final field.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.LiveResults;

public final class LiveResultUpdatedEvent {
    public final LiveResults.SoccerDocument.MatchData matchData;

    public LiveResultUpdatedEvent(LiveResults.SoccerDocument.MatchData matchData) {
        this.matchData = matchData;
    }
}
