/*
 * Fetches a list of match records as JSON through Retrofit and exposes it as an RxJava Observable.
 * getInstance lazily creates a shared instance whose constructor builds the REST adapter;
 * observeMatches then makes the blocking fetch on each subscription and parses the body with
 * Jackson, ignoring unknown JSON fields.
 */
package de.ixvoza.mobiletv.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvoza.mobiletv.ConstantsUtil;
import de.ixvoza.mobiletv.model.EMMatch;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.GET;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class EMApiManager {

    private interface ApiMethods{
        @GET("/EURO2016.json")
        Response fetchMatches();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EMApiManager _instance;
    public static final ObjectMapper objectMapper = new ObjectMapper();
    private ApiMethods api;


    public static EMApiManager getInstance() {
        if (_instance == null) {
            synchronized (EMApiManager.class) {
                if (_instance == null) {
                    _instance = new EMApiManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Public, so instances other than the one from getInstance can still be built.
     */
    public EMApiManager() {

        RestAdapter adapter = new RestAdapter.Builder()
                .setConverter(new JacksonConverter(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)))
                .setEndpoint(ConstantsUtil.onServer("http://s3.eu-central-1.amazonaws.com/smw-euro16"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        api = adapter.create(ApiMethods.class);

    }

    /**
     * Each subscription makes a fresh blocking call on the subscribing thread; network or parse
     * errors go to onError instead of being thrown. Returning an empty Subscription means
     * unsubscribing cannot cancel a call in progress.
     */
    public Observable<List<EMMatch>> observeMatches() {
        return Observable.create(new Observable.OnSubscribeFunc<List<EMMatch>>() {
            @Override
            public Subscription onSubscribe(Observer<? super List<EMMatch>> observer) {
                try {
                    Response response = api.fetchMatches();
                    // The element type comes from the shared objectMapper's type factory, while a
                    // new mapper that ignores unknown fields does the reading.
                    observer.onNext((List<EMMatch>) new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                            response.getBody().in(),
                            objectMapper.getTypeFactory().constructCollectionType(List.class, EMMatch.class)));
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

}
