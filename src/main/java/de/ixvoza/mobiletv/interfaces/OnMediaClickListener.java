/*
 * Callback with one method per media control: play, pause, next and previous.
 */
package de.ixvoza.mobiletv.interfaces;

public interface OnMediaClickListener {
    void onPlayClick();

    void onPauseClick();

    void onNextClick();

    void onPreviousClick();
}
