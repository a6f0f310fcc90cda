/*
 * Field-less singleton: the private constructor leaves INSTANCE as the only object.
 */
package de.ixvoza.mobiletv.event;

public final class MatchReminderChangeEvent {

    public static final MatchReminderChangeEvent INSTANCE = new MatchReminderChangeEvent();

    private MatchReminderChangeEvent() {
    }
}
