/*
 * Loads a JSON list of per-day entries from a static file and emits it through an Observable.
 * getInstance shares one lazily created instance, although the public constructor can still make
 * others, each with its own RestAdapter.
 */
package de.ixvoza.mobiletv.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvoza.mobiletv.ConstantsUtil;
import de.ixvoza.mobiletv.model.OlympiaDay;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.GET;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class OlympiaApiManager {
    private ApiMethods apiMethods;
    public static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile OlympiaApiManager instance;

    public static OlympiaApiManager getInstance() {
        if (instance == null) {
            synchronized (OlympiaApiManager.class) {
                if (instance == null) {
                    instance = new OlympiaApiManager();
                }
            }
        }

        return instance;
    }

    public OlympiaApiManager() {
        // The converter mapper ignores unknown properties, but getOlympiaDays reads the raw
        // Response with the static objectMapper, which keeps Jackson defaults.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setConverter(new JacksonConverter(new ObjectMapper()
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)))
                .setEndpoint(ConstantsUtil.onServer("https://s3.eu-central-1.amazonaws.com/smw-rio16"))
                .setLogLevel(RestAdapter.LogLevel.NONE);

        apiMethods = builder.build().create(ApiMethods.class);
    }

    /**
     * Runs the request synchronously on the subscribing thread and parses the body into a List of
     * OlympiaDay using a collection type, since a plain List.class would give Jackson no element
     * type.
     */
    public Observable<List<OlympiaDay>> getOlympiaDays() {
        return Observable.create(new Observable.OnSubscribeFunc<List<OlympiaDay>>() {
            @Override
            public Subscription onSubscribe(Observer<? super List<OlympiaDay>> observer) {
                try {
                    Response response = apiMethods.getDays();
                    observer.onNext((List<OlympiaDay>) objectMapper.readValue(response.getBody().in(), objectMapper.getTypeFactory().constructCollectionType(List.class, OlympiaDay.class)));
                    observer.onCompleted();
                } catch (final Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }
    
    private interface ApiMethods {
        @GET("/RIO16.json")
        Response getDays();
    }
}
