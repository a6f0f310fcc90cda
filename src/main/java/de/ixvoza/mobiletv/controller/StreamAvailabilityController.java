/*
 * Gives access to match stream availability through FootballApiManager in two ways. One returns
 * the Observable without changing its threads. The other subscribes on the IO pool, delivers on
 * the main thread, and returns the Subscription.
 */
package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.model.MatchStreamInfos;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;

public abstract class StreamAvailabilityController {
	
	/**
	 * Adds no schedulers, so the caller chooses the threads when composing.
	 */
	public static Observable<MatchStreamInfos> getStreamAvailability(Integer competitionId, Integer seasonId, boolean forceRemote, Integer... matchIds) {
		return FootballApiManager.getMatchStreamInfos(competitionId, seasonId, forceRemote, matchIds);
	}

    /**
     * Keep the returned Subscription so you can unsubscribe, for example when the screen goes
     * away.
     */
    public static Subscription subscribeStreamAvailability(Observer<MatchStreamInfos> observer, Integer competitionId, Integer seasonId, boolean forceRemote, Integer... matchIds) {
	    Observable<MatchStreamInfos> observable = FootballApiManager.getMatchStreamInfos(competitionId, seasonId, forceRemote, matchIds);
	    observable = observable
		    .subscribeOn(Schedulers.threadPoolForIO())
		    .observeOn(AndroidSchedulers.mainThread());
	    return observable.subscribe(observer);
    }

}
