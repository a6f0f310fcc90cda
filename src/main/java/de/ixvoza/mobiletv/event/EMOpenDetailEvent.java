/*
 * Carries an EMMatch, exposed both as a public final field and through getMatch.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.EMMatch;

public final class EMOpenDetailEvent {
    public final EMMatch match;

    public EMOpenDetailEvent(EMMatch match) {
        this.match = match;
    }

    public EMMatch getMatch() {
        return match;
    }
}
