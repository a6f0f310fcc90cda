/*
 * Carries one updated Channel in a final field set only at construction.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;

public final class ConferenceChannelUpdated {

    public final Channel channel;

    public ConferenceChannelUpdated(Channel channel) {
        this.channel = channel;
    }
}
