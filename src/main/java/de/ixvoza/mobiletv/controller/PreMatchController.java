/*
 * Wraps the football API's pre-match request: subscribePreMatch runs it on the IO pool and
 * delivers to the observer on the main thread, while getPreMatch returns an observable.
 */
package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.model.PreMatch;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.util.functions.Func1;

public abstract class PreMatchController {
    public static final Subscription subscribePreMatch(final Integer competitionId, final Integer season,
                                                       final Integer matchId, Observer<PreMatch> observer, final boolean forceRefresh) {

            // The caller unsubscribes the returned Subscription to stop delivery to the observer.
            return FootballApiManager.getPreMatch(competitionId, season, matchId, forceRefresh)
                    .subscribeOn(Schedulers.threadPoolForIO())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
    }

    public static Observable<PreMatch> getPreMatch(final Integer competitionId, final Integer season, final Integer matchId) {
        // forceRefresh is fixed to false, items arrive on the rx.schedulers IO thread, and an
        // error becomes a single null item.
        return FootballApiManager.getPreMatch(competitionId, season, matchId, false)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .onErrorReturn(new Func1<Throwable, PreMatch>() {
                    @Override
                    public PreMatch call(Throwable throwable) {
                        return null;
                    }
                });
    }
}
