/*
 * Field-less singleton; INSTANCE is the only object the private constructor allows.
 */
package de.ixvoza.mobiletv.event;

public final class TimeChangedEvent {
    public static final TimeChangedEvent INSTANCE = new TimeChangedEvent();

    private TimeChangedEvent() {
    }
}
