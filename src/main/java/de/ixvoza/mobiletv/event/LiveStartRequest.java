package de.ixvoza.mobiletv.event;

public final class LiveStartRequest {
    /**
     * This is a boxed Integer, so a null channel id is accepted.
     */
    public final Integer channelId;

    public LiveStartRequest(Integer channelId) {
        this.channelId = channelId;
    }
}
