/*
 * Supplies a titled list of earlier meetings for a given match in a league, delivered
 * asynchronously as an RxJava observable.
 */
package de.ixvoza.mobiletv.skybungesliga.interfaces;

import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.PreviousMeetingModel;

import java.util.List;

import rx.Observable;

public interface PreviousMeetingsSource {

    String getTitle();

    Observable<List<PreviousMeetingModel>> getPreviousMeetings(int league, MatchModel match);
}
