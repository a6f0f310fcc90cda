/*
 * Bundles a channel to play with its Channels collection and a full-screen flag.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;

/**
 * Represents an intention to start playing a TV {@link Channel}
 */
public final class PlayChannelCarusel {

    public final Channel channel;
    public final Channels channels;
    public final String source;
    public final boolean fullScreen;


    public PlayChannelCarusel(Channel channel, Channels channels, boolean fullScreen) {
        this.channel = channel;
        this.channels = channels;
        this.fullScreen = fullScreen;
        // The only constructor leaves source null, so every instance has a null source.
        source = null;
    }
}
