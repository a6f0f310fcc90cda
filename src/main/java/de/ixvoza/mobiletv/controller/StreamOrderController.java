/*
 * Asks FootballApiManager for stream order data using competition and season ids read from the
 * default SharedPreferences. Each key has a first and a second variant. Most methods choose
 * between them by the stored current league, and getStreamOrderForSlot takes the choice as an
 * argument. A missing id is read as -1 and passed on unchanged. Most methods subscribe on the IO
 * pool and deliver on the main thread.
 */
package de.ixvoza.mobiletv.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.model.OrderStream;
import de.ixvoza.mobiletv.model.OrderStreams;

import rx.Observable;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;

public abstract class StreamOrderController {

	public static final Observable<OrderStream> getStreamOrder(boolean forceRemote) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
		// When currentLeagueKey is missing it counts as 1, so the first competition key is used.
		// Any other stored value, such as 2, selects competition2IdKey. The season lookup below
		// follows the same rule.
		int competitionId = sharedPreferences.getInt(sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1 ?
				Constants.competitionIdKey : Constants.competition2IdKey, -1);
		int seasonId = sharedPreferences.getInt(sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1 ?
				Constants.seasonIdKey : Constants.season2IdKey, -1);
		return FootballApiManager.getCachedOrderStream(competitionId, seasonId, forceRemote).subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread());
	}

    /**
     * The slot comes from the caller: 1 means the first keys and any other value means the second
     * keys. forceRemote is fixed to true. Without observeOn, results arrive on an IO thread, so
     * callers must switch threads themselves before touching views.
     */
    public static Observable<OrderStream> getStreamOrderForSlot(int slot) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        int competitionId = sharedPreferences.getInt(slot == 1 ?
                Constants.competitionIdKey : Constants.competition2IdKey, -1);
        int seasonId = sharedPreferences.getInt(slot == 1 ?
                Constants.seasonIdKey : Constants.season2IdKey, -1);
        return FootballApiManager.getCachedOrderStream(competitionId, seasonId, true).subscribeOn(rx.schedulers.Schedulers.io());
    }

	/**
	 * Uses the ids the caller passes in and reads no preferences.
	 */
	public static final Observable<OrderStreams> getOrderStreams(boolean useCache, Integer competitionId, Integer seasonId, Integer... matchIds) {
		return FootballApiManager.getOrderStreams(competitionId, seasonId, matchIds).subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread());
	}
	
	/**
	 * The competition and season follow the stored current league.
	 */
	public static final Observable<OrderStreams> getOrderStreamsForSlot(int matchId, Integer... matchIds) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
		int competitionId = sharedPreferences.getInt(sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1 ?
				Constants.competitionIdKey : Constants.competition2IdKey, -1);
		int seasonId = sharedPreferences.getInt(sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1 ?
				Constants.seasonIdKey : Constants.season2IdKey, -1);
		return FootballApiManager.getOrderStreams(competitionId, seasonId, matchId).subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread());
	}

    /**
     * Uses the same current-league rule as getStreamOrder and asks for one match's order stream.
     */
    public static final Observable<OrderStream> getOrderStream(Integer matchId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        int competitionId = sharedPreferences.getInt(sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1 ?
                Constants.competitionIdKey : Constants.competition2IdKey, -1);
        int seasonId = sharedPreferences.getInt(sharedPreferences.getInt(Constants.currentLeagueKey, 1) == 1 ?
                Constants.seasonIdKey : Constants.season2IdKey, -1);
        return FootballApiManager.getOrderStream(competitionId, seasonId, matchId).subscribeOn(Schedulers.threadPoolForIO())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
