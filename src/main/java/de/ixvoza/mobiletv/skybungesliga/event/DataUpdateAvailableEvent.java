package de.ixvoza.mobiletv.skybungesliga.event;

/**
 * This event is posted when a data update is available
 */
public class DataUpdateAvailableEvent {
    /**
     * Carries no data; posting it is the whole signal, so subscribers must fetch whatever changed
     * themselves.
     */
    public DataUpdateAvailableEvent() {

    }
}
