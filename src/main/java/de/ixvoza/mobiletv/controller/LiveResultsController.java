/*
 * Routes football live results to callers in two styles: a subscription that delivers on the main
 * thread, and a plain observable that swaps errors for a null item.
 */
package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.model.LiveResults;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.util.functions.Func1;

public abstract class LiveResultsController {
	/**
	 * The caller owns the returned Subscription and must unsubscribe to stop delivery to observer.
	 */
	public static Subscription subscribeLiveResults(final Observer<LiveResults> observer, final Integer competitionId, final Integer seasonId, final Integer... matchId) {
        // The matchId varargs pass through unchanged; a call with none passes an empty array.
        return FootballApiManager.getLiveResults(competitionId, seasonId, matchId)
                .subscribeOn(Schedulers.threadPoolForIO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
	}

	/**
	 * Observable version, errors are returned as null
	 */
	public static Observable<LiveResults> getLiveResults(final Integer competitionId, final Integer seasonId, final Integer... matchId) {
		// Uses the rx.schedulers IO scheduler and adds no observeOn, so items arrive on that IO
		// thread.
		return FootballApiManager.getLiveResults(competitionId, seasonId, matchId)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.onErrorReturn(new Func1<Throwable, LiveResults>() {
					@Override
					public LiveResults call(Throwable throwable) {
                        return null;
                    }
				});
	}


}
