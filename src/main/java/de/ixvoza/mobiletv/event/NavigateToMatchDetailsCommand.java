/*
 * Carries the MatchData to navigate to; the public field can be replaced after construction.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.MatchData;

/**
 * Navigates to a {@link MatchData}
 */
public final class NavigateToMatchDetailsCommand {

    public MatchData matchData;

    public NavigateToMatchDetailsCommand(MatchData matchData) {
        this.matchData = matchData;
    }
}
