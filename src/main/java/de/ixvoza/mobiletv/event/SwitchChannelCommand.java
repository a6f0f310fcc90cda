/*
 * Carries a Channel to switch to and a force flag, which stays false unless the two-argument
 * constructor sets it; force remains reassignable.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;

public final class SwitchChannelCommand {

    public final Channel channel;
    public boolean force = false;

    public SwitchChannelCommand(Channel channel) {
        this.channel = channel;
    }

    public SwitchChannelCommand(Channel channel, boolean force) {
        this.channel = channel;
        this.force = force;
    }
}
