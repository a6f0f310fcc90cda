/*
 * Names what to stop by MatchData or Channel. Each constructor sets at most one of them and leaves
 * the other null, and the no-argument constructor sets neither.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;

public final class StopRequestEvent {

    public MatchData matchData;
    public Channel channel;

    public StopRequestEvent() {
    }

    public StopRequestEvent(MatchData matchData) {
        this.matchData = matchData;
    }

    public StopRequestEvent(Channel channel) {
        this.channel = channel;
    }
}
