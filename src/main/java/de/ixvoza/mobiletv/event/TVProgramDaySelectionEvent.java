/*
 * Carries one selected day index, stored without a check in a final field.
 */
package de.ixvoza.mobiletv.event;

/**
 * Epg related events
 */
public final class TVProgramDaySelectionEvent {
    public final int dayIndex;

    public TVProgramDaySelectionEvent(int dayIndex) {
        this.dayIndex = dayIndex;
    }
}
