package de.ixvoza.mobiletv.event;

public final class LiveStartRequest {
    /**
     * This is a boxed Integer, so a null match id is accepted.
     */
    public final Integer matchId;

    public LiveStartRequest(Integer matchId) {
        this.matchId = matchId;
    }
}
