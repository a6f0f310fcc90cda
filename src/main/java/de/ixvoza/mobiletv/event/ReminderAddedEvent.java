package de.ixvoza.mobiletv.event;

/**
 * Posted once a reminder has been stored.
 */
public final class ReminderAddedEvent {
}
