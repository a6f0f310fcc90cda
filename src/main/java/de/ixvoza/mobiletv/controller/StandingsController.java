package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.model.Standings;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;

public abstract class StandingsController {
	
	/**
	 * Without useCache the API fetches remotely. The caller keeps the returned Subscription so it can
	 * unsubscribe.
	 */
	public static final Subscription getStandings(Integer competitionId, Integer seasonId, Observer<Standings> observer, boolean useCache) {
		Observable<Standings> observable = FootballApiManager.getStandings(competitionId, seasonId, !useCache);
		observable = observable
				.subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread());
		return observable.subscribe(observer);
	}

}
