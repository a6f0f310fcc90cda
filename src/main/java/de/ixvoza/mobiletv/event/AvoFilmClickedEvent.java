/*
 * Carries the AvoFilm that was clicked in a reassignable public field.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.AvoFilm;

public class AvoFilmClickedEvent {
    public AvoFilm avoFilm;

    public AvoFilmClickedEvent(AvoFilm avoFilm) {
        this.avoFilm = avoFilm;
    }
}
