package de.ixvoza.mobiletv.event;

import android.graphics.Rect;

import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;

/**
 * Represents an intention to start playing a TV {@link Channel}
 */
public final class PlayChannelCommand {

    public final Channel channel;
    public final Channels channels;
    /**
     * Stored by reference, so later changes to the Rect show through here.
     */
    public final Rect bounds;


    public PlayChannelCommand(Channel channel, Channels channels, Rect bounds) {
        this.channel = channel;
        this.channels = channels;
        this.bounds = bounds;
    }
}
