/*
 * Carries the id of the channel whose play button was tapped, for EventBus subscribers.
 */
package de.ixvoza.libraries.epgcarusel.fragments;

public class PlayChannelEvent {

    private int channelId;

    public PlayChannelEvent(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }

}
