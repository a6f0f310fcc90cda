/*
 * Holds the passed AvoFilm list reference directly, without copying it.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.AvoFilm;

import java.util.List;

public class AvoFilmsEvent {

    public List<AvoFilm> films;

    public AvoFilmsEvent(List<AvoFilm> films) {
        this.films = films;
    }
}
