/*
 * Carries one screen on/off flag, set at construction and read through isScreenOn.
 */
package de.ixvoza.mobiletv.event;

public class ScreenStatusChangedEvent {

    private boolean screenOn;

    public ScreenStatusChangedEvent(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
