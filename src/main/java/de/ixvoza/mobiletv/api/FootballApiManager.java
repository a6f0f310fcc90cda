/*
 * Wraps blocking Retrofit calls to a football metadata REST service in RxJava Observables that
 * emit one value and then complete, or emit one error. Each public method returns an Observable
 * whose subscribe function runs the HTTP request synchronously on the subscribing thread, since
 * none of them set a scheduler. The match day, standings, order stream, pre-match and stream
 * availability methods first look up raw JSON bytes in the shared CacheService under a
 * slash-separated key built from the ids. On a miss, or when forceRemote is true, they fetch the
 * raw Response, parse it with ApiManager's objectMapper, emit it and store the body with a
 * lifetime in seconds. The other methods let the Retrofit converter build the model and never
 * touch the cache, and the three order stream methods also report failures to Crashlytics.
 */
package de.ixvoza.mobiletv.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Joiner;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.model.Competitions;
import de.ixvoza.mobiletv.model.LiveResults;
import de.ixvoza.mobiletv.model.MatchDay;
import de.ixvoza.mobiletv.model.MatchStreamInfos;
import de.ixvoza.mobiletv.model.OrderStream;
import de.ixvoza.mobiletv.model.OrderStreams;
import de.ixvoza.mobiletv.model.PreMatch;
import de.ixvoza.mobiletv.model.Standings;
import de.ixvoza.mobiletv.model.Teams;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public final class FootballApiManager extends ApiManager {
    /**
     * MockFootballServices declares nothing of its own, so large screens use the FootballServices
     * proxy as well.
     */
    private static final FootballServices footballServices = restAdapter.create(FootballServices.class);
    /**
     * Resolved once from the application's object graph during static initialization, so
     * BaseApplication.objectGraph must already be set up when this class is first used.
     */
    private static final CacheService cacheService = BaseApplication.objectGraph.get(CacheService.class);

    private interface MockFootballServices extends FootballServices {
    }

    /**
     * Endpoints returning Response hand back the raw body so the caller can both parse it and
     * write the same bytes to the cache, while endpoints returning model types are deserialized by
     * the RestAdapter's converter.
     */
    private interface FootballServices {
        @GET("/metadata/football/competitions")
        Competitions getCompetitions();

        @GET("/metadata/football/matchday/detailed/{competitionId}/{seasonId}")
        Response getMatchDayDetailed(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId);

        @GET("/metadata/football/matchday/detailed/{competitionId}/{seasonId}/{matchDay}")
        Response getMatchDayDetailed(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId, @Path("matchDay") Integer matchDay);

        /**
         * matchIds arrives already comma-joined and fills a single path segment, for example
         * "12,15,20".
         */
        @GET("/metadata/football/stream_availability/{competitionId}/{seasonId}/{matchIds}")
        Response getStreamAvailability(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId, @Path("matchIds") String matchIds);

        /**
         * Without match ids this yields a single OrderStream for the competition and season,
         * whereas the overload below yields OrderStreams for the listed matches.
         */
        @GET("/metadata/football/order_stream_link/{competitionId}/{seasonId}")
        Response getOrderStreamLink(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId, @Query("quality") String quality, @Query("dash") Boolean dash);

        @GET("/metadata/football/order_stream_link/{competitionId}/{seasonId}/{matchIds}")
        OrderStreams getOrderStreams(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId, @Path("matchIds") String matchIds, @Query("quality") String quality, @Query("dash") Boolean dash);

        /**
         * Called by getOrderStream, which always passes dash as true.
         */
        @GET("/metadata/football/recap_video/{competitionId}/{seasonId}/{matchId}")
        OrderStream getRecapVideo(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId, @Path("matchId") Integer matchId, @Query("dash") Boolean dash);

        @GET("/metadata/football/live_results/{competitionId}/{seasonId}/{matchIds}")
        LiveResults getLiveResults(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId, @Path("matchIds") String matchIds);

        @GET("/metadata/football/teams/{competitionId}/{seasonId}")
        Teams getTeams(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId);

        @GET("/metadata/football/prematch/{competitionId}/{seasonId}/{matchDay}")
        Response getPreMatch(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId, @Path("matchDay") Integer matchDay);

        @GET("/metadata/football/standings/{competitionId}/{seasonId}")
        Response getStandings(@Path("competitionId") Integer competitionId, @Path("seasonId") Integer seasonId);
    }

    /**
     * Never cached, so every subscription issues a new request; Subscriptions.empty() is returned
     * only after the request has finished, so unsubscribing cannot cancel it.
     */
    public static Observable<Competitions> getCompetitions() {
        return Observable.create(new Observable.OnSubscribeFunc<Competitions>() {
            @Override
            public Subscription onSubscribe(Observer<? super Competitions> observer) {
                try {
                    observer.onNext(footballServices.getCompetitions());
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * A null matchDay selects the current-match-day endpoint and a two-part cache key, while a
     * number selects that match day and a three-part key; with competitionId 1, seasonId 5 and
     * matchDay 3 the key is "matchday/1/5/3". Both branches keep entries for 3600 seconds.
     */
    public static Observable<MatchDay> getMatchDay(final Integer competitionId, final Integer seasonId, final Integer matchDay, final boolean forceRemote) {
        return Observable.create(new Observable.OnSubscribeFunc<MatchDay>() {
            @Override
            public Subscription onSubscribe(Observer<? super MatchDay> observer) {
                try {
                    if (matchDay == null) {
                        byte[] data = cacheService.load("matchday/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId));
                        if (forceRemote || data == null) {
                            Log.d("apimanager", "getCurrentDeitaledMatchDayRemote");
                            Response response = footballServices.getMatchDayDetailed(competitionId, seasonId);
                            // The parsed value is emitted before the body is cached, so a failure
                            // while storing reaches onError after the subscriber has already
                            // received the match day.
                            observer.onNext((MatchDay) objectMapper.readValue(response.getBody().in(), objectMapper.getTypeFactory().constructType(MatchDay.class)));
                            cacheService.storeStream("matchday/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId), response.getBody().in(), 3600);
                        } else {
                            // Cache hit: the stored bytes are parsed with the same type as the
                            // remote path, so cached and fresh results look identical to the
                            // subscriber.
                            observer.onNext((MatchDay) objectMapper.readValue(data, objectMapper.getTypeFactory().constructType(MatchDay.class)));
                        }
                    } else {
                        byte[] data = cacheService.load("matchday/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + String.valueOf(matchDay));
                        if (forceRemote || data == null) {
                            Log.d("apimanager", "getOtherDeitaledMatchDayRemote");
                            Response response = footballServices.getMatchDayDetailed(competitionId, seasonId, matchDay);
                            observer.onNext((MatchDay) objectMapper.readValue(response.getBody().in(), objectMapper.getTypeFactory().constructType(MatchDay.class)));
                            cacheService.storeStream("matchday/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + String.valueOf(matchDay), response.getBody().in(), 3600);
                        } else {
                            observer.onNext((MatchDay) objectMapper.readValue(data, objectMapper.getTypeFactory().constructType(MatchDay.class)));
                        }
                    }
                    // Shared by both matchDay branches and by both cache and remote paths, so
                    // exactly one completion follows the single onNext.
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Never cached, so each subscription requests the team list again.
     */
    public static Observable<Teams> getTeams(final Integer competitionId, final Integer seasonId) {
        return Observable.create(new Observable.OnSubscribeFunc<Teams>() {
            @Override
            public Subscription onSubscribe(Observer<? super Teams> observer) {
                try {
                    observer.onNext(footballServices.getTeams(competitionId, seasonId));
                    observer.onCompleted();
                } catch (final Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Standings use a key without a match day, for example "standings/1/5", and a 180-second
     * lifetime, much shorter than the hour used for match days.
     */
    public static Observable<Standings> getStandings(final Integer competitionId, final Integer seasonId, final boolean forceRemote) {
        return Observable.create(new Observable.OnSubscribeFunc<Standings>() {
            @Override
            public Subscription onSubscribe(Observer<? super Standings> observer) {
                try {
                    byte[] data = cacheService.load("standings/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId));
                    if (forceRemote || data == null) {
                        Response response = footballServices.getStandings(competitionId, seasonId);
                        observer.onNext((Standings) objectMapper.readValue(response.getBody().in(), objectMapper.getTypeFactory().constructType(Standings.class)));
                        cacheService.storeStream("standings/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId), response.getBody().in(), 180);
                    } else {
                        observer.onNext((Standings) objectMapper.readValue(data, objectMapper.getTypeFactory().constructType(Standings.class)));
                    }
                    observer.onCompleted();
                } catch (final Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Fetches a single match's recap video rather than a live stream link, always requesting dash
     * output.
     */
    public static Observable<OrderStream> getOrderStream(final Integer competitionId, final Integer seasonId, final Integer matchId) {
        return Observable.create(new Observable.OnSubscribeFunc<OrderStream>() {
            @Override
            public Subscription onSubscribe(Observer<? super OrderStream> observer) {
                try {
                    observer.onNext(footballServices.getRecapVideo(competitionId, seasonId, matchId, true));
                    observer.onCompleted();
                } catch (Exception e) {
                    // the report exception is thrown and caught so it reaches Crashlytics with a stack trace
                    try {
                        // The report message carries a fixed bracketed tag, the competition,
                        // season and match ids and the original error text, for example "[504]
                        // 1/5/42: " followed by e.toString().
                        throw new Exception("[504] " + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + String.valueOf(matchId) + ": " + e.toString());
                    } catch (Exception ce) {
                        Crashlytics.logException(ce);
                        // The subscriber receives the original exception, not the report wrapper.
                        observer.onError(e);
                    }
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * The quality preference is read from the default SharedPreferences, falling back to "high",
     * and becomes part of both the request and the cache key, so switching quality misses entries
     * cached for the other setting.
     */
    public static Observable<OrderStream> getCachedOrderStream(final Integer competitionId, final Integer seasonId, final boolean forceRemote) {
        return Observable.create(new Observable.OnSubscribeFunc<OrderStream>() {
            @Override
            public Subscription onSubscribe(Observer<? super OrderStream> observer) {
                try {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                    String quality = sharedPref.getString(Constants.qualityKey, "high");
                    byte[] data = cacheService.load("orderStream/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + quality);
                    if (forceRemote || data == null) {
                        Response response = footballServices.getOrderStreamLink(competitionId, seasonId, quality, true);
                        // os.show.end must be a string DateTime.parse accepts, otherwise the
                        // exception lands in the catch below after the value has already been
                        // emitted.
                        OrderStream os = objectMapper.readValue(response.getBody().in(), objectMapper.getTypeFactory().constructType(OrderStream.class));
                        observer.onNext(os);

                        // cache until the show ends, at most 30 minutes
                        DateTime endTime = DateTime.parse(os.show.end);
                        DateTime nowTime = DateTime.now();
                        int seconds = Seconds.secondsBetween(nowTime, endTime).getSeconds();
                        // Lifetime worked through: a show ending in 600 seconds gives 600, one
                        // ending in 7200 seconds is capped to 1800, and a show whose end has
                        // already passed yields zero or a negative count, which is handed to
                        // storeStream unchanged.
                        cacheService.storeStream("orderStream/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + quality, response.getBody().in(), seconds < 1800 ? seconds : 1800);
                    } else {
                        observer.onNext((OrderStream) objectMapper.readValue(data, objectMapper.getTypeFactory().constructType(OrderStream.class)));
                    }
                    observer.onCompleted();
                } catch (Exception e) {
                    // The subscriber is told first; the report is built and logged afterwards
                    // inside its own try so that a failure while reporting is logged in turn
                    // rather than thrown out of onSubscribe.
                    observer.onError(e);
                    try {
                        Crashlytics.logException(new Exception("[503] " + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + ": " + e.toString()));
                    } catch (Exception ce) {
                        Crashlytics.logException(ce);
                    }
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * The match ids are joined with commas in the order given; an empty varargs array gives an
     * empty string as the path segment.
     */
    public static Observable<OrderStreams> getOrderStreams(final Integer competitionId, final Integer seasonId, final Integer... matchIds) {
        return Observable.create(new Observable.OnSubscribeFunc<OrderStreams>() {
            @Override
            public Subscription onSubscribe(Observer<? super OrderStreams> observer) {
                try {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                    // Uses the same quality preference and default as getCachedOrderStream, but
                    // this request is never cached.
                    String quality = sharedPref.getString(Constants.qualityKey, "high");

                    observer.onNext(footballServices.getOrderStreams(competitionId, seasonId, Joiner.on(",").join(matchIds), quality, true));
                    observer.onCompleted();
                } catch (Exception e) {
                    // the report exception is thrown and caught so it reaches Crashlytics with a stack trace
                    try {
                        // Same report pattern as getOrderStream, with a different tag and the
                        // whole comma-joined id list in place of one match id.
                        throw new Exception("[503] " + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + Joiner.on(",").join(matchIds) + ": " + e.toString());
                    } catch (Exception ce) {
                        Crashlytics.logException(ce);
                        observer.onError(e);
                    }
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Cached per match day for 3600 seconds under keys such as "prematch/1/5/3"; matchDay is
     * formatted with String.valueOf, so a null becomes the text "null" in the key.
     */
    public static Observable<PreMatch> getPreMatch(final Integer competitionId, final Integer seasonId, final Integer matchDay, final boolean forceRemote) {
        return Observable.create(new Observable.OnSubscribeFunc<PreMatch>() {
            @Override
            public Subscription onSubscribe(Observer<? super PreMatch> observer) {
                try {
                    byte[] data = cacheService.load("prematch/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + String.valueOf(matchDay));
                    if (forceRemote || data == null) {
                        Response response = footballServices.getPreMatch(competitionId, seasonId, matchDay);
                        observer.onNext((PreMatch) objectMapper.readValue(response.getBody().in(), objectMapper.getTypeFactory().constructType(PreMatch.class)));
                        // Completion is signalled before the body is written to the cache, so the
                        // subscriber does not wait on the cache write.
                        observer.onCompleted();

                        cacheService.storeStream("prematch/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + String.valueOf(matchDay), response.getBody().in(), 3600);
                    } else {
                        observer.onNext((PreMatch) objectMapper.readValue(data, objectMapper.getTypeFactory().constructType(PreMatch.class)));
                        observer.onCompleted();
                    }
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * forceRemote precedes the varargs because a varargs parameter must come last; the cache key
     * includes the ids in the order given, so "matchStreamInfos/1/5/12,15" and ".../15,12" are
     * separate entries.
     */
    public static Observable<MatchStreamInfos> getMatchStreamInfos(final Integer competitionId, final Integer seasonId, final boolean forceRemote, final Integer... matchIds) {
        return Observable.create(new Observable.OnSubscribeFunc<MatchStreamInfos>() {
            @Override
            public Subscription onSubscribe(Observer<? super MatchStreamInfos> observer) {
                try {
                    byte[] data = cacheService.load("matchStreamInfos/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + Joiner.on(",").join(matchIds));
                    if (forceRemote || data == null) {
                        Log.d("apimanager", "getMatchStreamInfosRemote");
                        Response response = footballServices.getStreamAvailability(competitionId, seasonId, Joiner.on(",").join(matchIds));
                        observer.onNext((MatchStreamInfos) objectMapper.readValue(response.getBody().in(), objectMapper.getTypeFactory().constructType(MatchStreamInfos.class)));
                        observer.onCompleted();

                        // Stream availability is kept for 1800 seconds, half the match day
                        // lifetime.
                        cacheService.storeStream("matchStreamInfos/" + String.valueOf(competitionId) + "/" + String.valueOf(seasonId) + "/" + Joiner.on(",").join(matchIds), response.getBody().in(), 1800);
                    } else {
                        observer.onNext((MatchStreamInfos) objectMapper.readValue(data, objectMapper.getTypeFactory().constructType(MatchStreamInfos.class)));
                        observer.onCompleted();
                    }
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Live results are always fetched fresh and never written to the cache.
     */
    public static Observable<LiveResults> getLiveResults(final Integer competitionId, final Integer seasonId, final Integer... matchIds) {
        return Observable.create(new Observable.OnSubscribeFunc<LiveResults>() {
            @Override
            public Subscription onSubscribe(Observer<? super LiveResults> observer) {
                try {
                    observer.onNext(footballServices.getLiveResults(competitionId, seasonId, Joiner.on(",").join(matchIds)));
                    observer.onCompleted();
                } catch (final Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

}
