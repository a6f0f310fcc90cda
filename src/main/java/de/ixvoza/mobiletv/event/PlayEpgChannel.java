package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Channel;

/**
 * Represents an intention to start playing a EPG
 */
public final class PlayEpgChannel {

    /**
     * Unlike most events here, this field is not final, so the channel can be replaced.
     */
    public Channel channel;

    public PlayEpgChannel(Channel channel) {
        this.channel = channel;
    }
}
