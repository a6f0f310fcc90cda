/*
 * Carries a selected page position in a reassignable public int.
 */
package de.ixvoza.mobiletv.event;

public final class ViewPagerPageSelectedEvent {
    public int position;

    public ViewPagerPageSelectedEvent(int position) {
        this.position = position;
    }
}
