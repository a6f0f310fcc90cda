package de.ixvoza.mobiletv.event;

/**
 * Playback related events
 */
public final class StreamInfoUpdatedEvent {
}
