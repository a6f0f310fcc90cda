/*
 * Wraps the football API's match day request, either subscribing a given observer with IO work and
 * main-thread delivery or returning the plain observable.
 */
package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.model.MatchDay;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class MatchDayController {
    public static final Subscription subscribeMatchDay(final Integer competitionId, final Integer seasonId, final Integer matchDay, Observer<MatchDay> observer, final boolean forceRefresh) {
        // No error handling is added, so the observer's onError receives failures directly;
        // unsubscribing the returned Subscription stops delivery.
        return FootballApiManager.getMatchDay(competitionId, seasonId, matchDay, forceRefresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Unlike subscribeMatchDay, no scheduler steps are applied.
     */
    public static Observable<MatchDay> getMatchDay(final int competitionId, final int seasonId, final Integer matchDay, final boolean forceRefresh) {
        return FootballApiManager.getMatchDay(competitionId, seasonId, matchDay, forceRefresh);
    }
}
