/*
 * Loads the competition list from the football API and keeps those of season 2016 with key "1BL"
 * or "2BL". It takes the first two matches and emits them as one Pair on the main thread. The pair
 * is ordered (1BL, 2BL); a missing competition leaves its slot null, and any error yields a null
 * pair instead of onError.
 */
package de.ixvoza.mobiletv.controller;

import android.util.Pair;

import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.model.Competition;
import de.ixvoza.mobiletv.model.Competitions;

import java.util.List;

import rx.Observable;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.util.functions.Func1;

public abstract class CompetitionController {

    public static final Observable<Pair<Competition, Competition>> getTopCompetitions() {
        return FootballApiManager.getCompetitions()
                .subscribeOn(Schedulers.threadPoolForIO())
                .observeOn(Schedulers.newThread())
                .flatMap(new Func1<Competitions, Observable<Competition>>() {
                    @Override
                    public Observable<Competition> call(Competitions competitions) {
                        return Observable.from(competitions.list);
                    }
                })
                .filter(new Func1<Competition, Boolean>() {
                    @Override
                    public Boolean call(Competition competition) {
                        // equals(2016) boxes the literal to an Integer, so it matches only when
                        // seasonId is an Integer of that value.
                        return competition.seasonId.equals(2016)
                                && ("1BL".equals(competition.key) || "2BL".equals(competition.key));
                    }
                })
                .take(2)
                .toList()
                .flatMap(new Func1<List<Competition>, Observable<Pair<Competition, Competition>>>() {
                    @Override
                    public Observable<Pair<Competition, Competition>> call(final List<Competition> competitions) {
                        // Slots are filled by key, not by list order, so a list holding only "2BL"
                        // gives (null, 2BL); if both items share a key, the later one wins.
                        Competition bl1 = null, bl2 = null;
                        for (Competition competition : competitions) {
                            if (competition.key.equals("1BL"))
                                bl1 = competition;
                            else if (competition.key.equals("2BL"))
                                bl2 = competition;
                        }
                        return Observable.just(Pair.create(bl1, bl2));
                    }
                })
                .onErrorReturn(new Func1<Throwable, Pair<Competition, Competition>>() {
                    @Override
                    public Pair<Competition, Competition> call(Throwable throwable) {
                        // Errors become a null pair, so subscribers must check for null rather
                        // than rely on onError.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
