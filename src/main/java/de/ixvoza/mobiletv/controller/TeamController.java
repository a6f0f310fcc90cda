package de.ixvoza.mobiletv.controller;

import com.j256.ormlite.stmt.Where;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.api.FootballApiManager;
import de.ixvoza.mobiletv.db.TeamDao;
import de.ixvoza.mobiletv.di.service.DatabaseService;
import de.ixvoza.mobiletv.model.Team;
import de.ixvoza.mobiletv.model.Teams;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.subscriptions.Subscriptions;
import rx.util.functions.Func1;

/**
 * A controller for managing {@link de.ixvoza.mobiletv.api.FootballApiManager} regarding teams.
 *
 */
public abstract class TeamController {

	/**
	 * Loads a set of teams of a competition and season from the API and updates the database.
	 *
	 * @param competitionId The competition identifier.
	 * @param seasonId      The season identifier.
	 * @return The subscription.
	 */
	public final static Subscription loadTeams(Integer competitionId, Integer seasonId, Observer<Teams> observer) {
		// Teams from the API are written to the database before they are passed on, and the
		// observer receives them on the main thread.
		return FootballApiManager.getTeams(competitionId, seasonId)
				.subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(Schedulers.newThread())
				.mapMany(new Func1<Teams, Observable<Teams>>() {
					@Override public Observable<Teams> call(final Teams teams) {
						try {
							final TeamDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getTeamDao();
							// All createOrUpdate calls run as one ORMLite batch. A row with an
							// existing id is updated rather than added again. An empty list writes
							// nothing.
							dao.callBatchTasks(new Callable<Object>() {
								@Override public Object call() throws Exception {
									for (Team entry : teams.list) {
										dao.createOrUpdate(entry);
									}

									// Callable must return a value; this result is ignored.
									return void.class;
								}
							});
						} catch (Exception exception) {
							// Func1 cannot throw checked exceptions, so database failures are
							// wrapped in an unchecked exception.
							throw new RuntimeException(exception);
						}

						return Observable.just(teams);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	/**
	 * Loads a set of teams from the databases.
	 *
	 * @param teamIds The team identifiers.
	 * @return The subscription.
	 */
	public final static Subscription loadTeamsByIds(final Integer[] teamIds, Observer<Teams> observer) {
		return Observable
				.create(new Observable.OnSubscribeFunc<Teams>() {
					@Override public Subscription onSubscribe(Observer<? super Teams> observer) {
						try {
							DatabaseService service = BaseApplication.objectGraph.get(DatabaseService.class);
							TeamDao dao = service.getTeamDao();

							// This builds an OR chain. For example, ids {3, 7, 9} give team_id = 3
							// OR team_id = 7 OR team_id = 9. A duplicate id still matches its row
							// only once.
							Where<Team, ?> where = dao.queryBuilder().where();
							for (int i = 0; i < teamIds.length; i++) {
								if (i == 0) {
									where = where.eq("team_id", teamIds[i]);
								} else {
									where = where.or().eq("team_id", teamIds[i]);
								}
							}

							Teams teams = new Teams();
							teams.list.addAll(where.query());

							observer.onNext(teams);
							observer.onCompleted();
						} catch (Exception exception) {
							// Any failure, including one from a null id array, reaches
							// observer.onError instead of being thrown.
							observer.onError(exception);
						}

						return Subscriptions.empty();
					}
				})
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	/**
	 * Synchronously loads a set of teams from the databases.
	 *
	 * @param teamIds The team identifiers.
	 * @return The teams models.
	 */
	public static Observable<Teams> queryTeamsByIds(Integer[] teamIds) {
		// Unlike loadTeamsByIds, this query runs immediately on the calling thread rather than at
		// subscription. Failures come back as an error Observable.
		Observable<Teams> result;

		try {
			DatabaseService service = BaseApplication.objectGraph.get(DatabaseService.class);
			TeamDao dao = service.getTeamDao();

			Where<Team, ?> where = dao.queryBuilder().where();
			for (int i = 0; i < teamIds.length; i++) {
				if (i == 0) {
					where = where.eq("team_id", teamIds[i]);
				} else {
					where = where.or().eq("team_id", teamIds[i]);
				}
			}

			Teams teams = new Teams();
			teams.list.addAll(where.query());

			result = Observable.just(teams);
		} catch (Exception exception) {
			result = Observable.error(exception);
		}

		return result;
	}
}
