/*
 * Carries a channel list; the field is final, but the list is stored uncopied.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;

import java.util.List;

public final class ChannelsUpdated {

    public final List<Channel> channels;

    public ChannelsUpdated(List<Channel> channels) {
        this.channels = channels;
    }
}
