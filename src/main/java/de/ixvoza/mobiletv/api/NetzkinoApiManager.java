/*
 * Fetches a film list from an external catalogue service and emits it through an Observable,
 * caching the raw JSON for an hour. It builds its own RestAdapter but shares ApiManager's
 * objectMapper, and its endpoint is routed through ConstantsUtil.onServer. Unlike the football
 * manager, the Observable subscribes on the io scheduler and delivers on the Android main thread.
 */
package de.ixvoza.mobiletv.api;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.ConstantsUtil;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.model.AvoFilm;
import de.ixvoza.mobiletv.model.AvoFilmsResponse;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class NetzkinoApiManager {
    /**
     * Fixed values sent with every request: the category path segment and the d, v and p query
     * parameters, in that order.
     */
    private static String CATEGORY = "7431";
    private static String PLATFORM = "android";
    private static String VERSION = "1.0.0";
    private static String MCC = "examplepartner";

    private static RestAdapter restAdapter =
            new RestAdapter.Builder()
                    .setConverter(new JacksonConverter(ApiManager.objectMapper))
                    .setEndpoint(ConstantsUtil.onServer("https://api.netzkino.de.simplecache.net"))
                    .build();
    /**
     * Resolved during static initialization, so the application's object graph must exist before
     * this class is loaded.
     */
    private static final CacheService cacheService = BaseApplication.objectGraph.get(CacheService.class);
    private static AvoService avoService = restAdapter.create(AvoService.class);

    public interface AvoService {

        @GET("/capi-2.0a/categories/{category}")
        Response getAvoFilms(@Path("category") String category, @Query("d") String platform, @Query("v") String version, @Query("p") String mcc);

    }

    /**
     * Looks up the "avofilms" cache key, fetches on a miss or when forceRemote is set, and in both
     * cases parses an AvoFilmsResponse and emits only its posts list, caching the raw body for
     * 3600 seconds after emitting.
     */
    public static Observable<List<AvoFilm>> getAvoFilms(final boolean forceRemote) {
        return Observable.create(new Observable.OnSubscribeFunc<List<AvoFilm>>() {
            @Override
            public Subscription onSubscribe(Observer<? super List<AvoFilm>> observer) {
                try {
                    byte[] data = cacheService.load("avofilms");
                    if (forceRemote || data == null) {

                        Response response = avoService.getAvoFilms(CATEGORY, PLATFORM, VERSION, MCC);
                        AvoFilmsResponse avoFilmsResponse = ApiManager.objectMapper.readValue(response.getBody().in(), ApiManager.objectMapper.getTypeFactory().constructType(AvoFilmsResponse.class));
                        observer.onNext(avoFilmsResponse.posts);
                        // The full response, not just the posts list, is stored, which lets the
                        // cache-hit branch parse the same AvoFilmsResponse type.
                        cacheService.storeStream("avofilms", response.getBody().in(), 3600);
                    } else {
                        AvoFilmsResponse avoFilmsResponse = ApiManager.objectMapper.readValue(data, ApiManager.objectMapper.getTypeFactory().constructType(AvoFilmsResponse.class));

                        observer.onNext(avoFilmsResponse.posts);
                    }
                    observer.onCompleted();
                } catch (final Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
