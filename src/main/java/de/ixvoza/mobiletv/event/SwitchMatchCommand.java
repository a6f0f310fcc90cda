/*
 * Carries the MatchData to switch to in a final field.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.MatchData;

public final class SwitchMatchCommand {

    public final MatchData matchData;

    public SwitchMatchCommand(MatchData matchData) {
        this.matchData = matchData;
    }
}
