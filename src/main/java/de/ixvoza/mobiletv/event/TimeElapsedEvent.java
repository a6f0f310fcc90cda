/*
 * Field-less singleton reused through INSTANCE; the private constructor blocks other instances.
 */
package de.ixvoza.mobiletv.event;

public final class TimeElapsedEvent {
    public static final TimeElapsedEvent INSTANCE = new TimeElapsedEvent();

    private TimeElapsedEvent() {
    }
}
