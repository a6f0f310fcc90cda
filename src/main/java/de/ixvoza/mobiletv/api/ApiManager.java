/*
 * Holds the single Retrofit RestAdapter that subclasses use to build API clients, with Jackson
 * converting bodies through one shared ObjectMapper. Each request passes through an interceptor
 * that adds authentication, identification and version headers. The endpoint is read once when the
 * class is initialised, while the header values are read again for each request.
 */
package de.ixvoza.mobiletv.api;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.util.Base64;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.ConstantsUtil;
import de.ixvoza.mobiletv.util.UUIDUtils;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

public abstract class ApiManager {
    private static final RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // The Basic credential is Constants.brandAppPrefix, Base64-encoded on each request.
            request.addHeader("Authorization", "Basic " + Base64.encodeBase64String(Constants.brandAppPrefix.getBytes()));
            request.addHeader("User-Agent", UUIDUtils.getUserAgent());
            request.addHeader("X-App-Id", ConstantsUtil.getConfiguredAppId());

            // Exactly one of the two headers is sent: the subscriber id when a number is known,
            // otherwise an empty marker header.
            if(TextUtils.isEmpty(ConstantsUtil.getAuthMsisdn())) {
                request.addHeader("X-Non-Vodafone", "");
            }
            else {
                request.addHeader("X-Subscriber-Id", ConstantsUtil.getAuthMsisdn());
            }
            request.addHeader("X-Api-Version", "1.0");
        }
    };
    public static final ObjectMapper objectMapper = new ObjectMapper();
    protected static final RestAdapter restAdapter =
            new RestAdapter.Builder().
                    setConverter(new JacksonConverter(objectMapper)).
                    setEndpoint(ConstantsUtil.getServerUrl()).
                    setLogLevel(RestAdapter.LogLevel.NONE).
                    setLog(new RestAdapter.Log() {
                        @Override
                        public void log(String s) {
                            // With LogLevel.NONE Retrofit passes nothing here; this logger to the
                            // "Retrofit" tag is reached only if the level is raised.
                            Log.d("Retrofit", s);
                        }
                    }).
                    setRequestInterceptor(requestInterceptor).build();
}
