package de.ixvoza.mobiletv.event;

/**
 * Sky reload channel related events
 *
 */
public final class ReloadSkyChannel {
    /**
     * The only instance; the private constructor prevents others, and it carries no data.
     */
    public static final ReloadSkyChannel INSTANCE = new ReloadSkyChannel();

    private ReloadSkyChannel() {
    }
}
