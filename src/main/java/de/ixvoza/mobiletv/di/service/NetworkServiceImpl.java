/*
 * Performs the app's HTTP calls with a request factory taken from OkHttpTransport and maps JSON
 * bodies to typed objects with Jackson. The GET path, getCached, can serve and fill a byte cache
 * keyed by URL through the injected CacheService, while postChecked maps POST responses directly.
 * Both of them catch every failure, report it to Crashlytics, post app events for some HTTP
 * statuses and return null. executeGet and executePost instead return the raw HttpResponse and
 * rethrow HTTP status errors. Each request, GET or POST, first passes through applyHeaders, which
 * adds authentication, subscriber and app headers and makes non-success statuses throw.
 */
package de.ixvoza.mobiletv.di.service;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.common.io.ByteStreams;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.ConstantsUtil;
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.event.AppEvent;
import de.ixvoza.mobiletv.http.OkHttpTransport;
import de.ixvoza.mobiletv.util.UUIDUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class NetworkServiceImpl implements NetworkService {
    private static final String logTag = NetworkServiceImpl.class.getSimpleName();

    /**
     * Built once in the constructor from a new OkHttpTransport; every request below is created
     * from it.
     */
    private final HttpRequestFactory requestFactory;
    /**
     * Applied to each request in applyHeaders, with user and password taken from
     * Constants.brandName and Constants.appName.
     */
    private final BasicAuthentication basicAuthentication;

    /**
     * Set by the inject adapter after the constructor has run, so it is still null inside the
     * constructor; only the cached GET path reads it.
     */
    @Inject
    CacheService cacheService;

    public NetworkServiceImpl() {
        OkHttpTransport httpTransport = new OkHttpTransport();
        requestFactory = httpTransport.createRequestFactory();

        basicAuthentication = new BasicAuthentication(Constants.brandName, Constants.appName);
    }

    @Override
    public <T> T get(String url, Class<T> responseClass, boolean anonymous) {
        // Passing zero seconds makes getCached skip both the cache lookup and the cache write.
        return getJsonCached(url, responseClass, 0, anonymous);
    }

    /**
     * Same as get but with a cache lifetime in seconds; the promo header is never added on this
     * path.
     */
    public <T> T getJsonCached(String url, Class<T> responseClass, int secondsToCache, boolean anonymous) {
        return getCached(url, responseClass, secondsToCache, anonymous, false);
    }

    @Override
    public <T> T getCached(String url, Class<T> responseClass, int secondsToCache, boolean anonymous, boolean productPromo) {
        Log.log("NetworkServiceImplementation", "getForJson: " + url);

        try {
            // The cache is consulted only for a positive lifetime. A hit is mapped and returned
            // without any request or headers. If the cached bytes fail to map, the exception goes
            // to the catch block below and null is returned without trying the network.
            if (secondsToCache > 0) {
                byte[] cachedValue = cacheService.load(url);
                if (cachedValue != null) {
                    ObjectMapper mapper = new ObjectMapper();

                    T result = mapper.readValue(cachedValue, responseClass);

                    return result;
                }
            }

            HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(url));

            applyHeaders(request, anonymous, productPromo);

            // Both timeouts are 20000 milliseconds, that is 20 seconds, here and in every other
            // method of this class.
            request.setConnectTimeout(20000);
            request.setReadTimeout(20000);

            // applyHeaders switched on throwExceptionOnExecuteError, so a non-success status
            // throws HttpResponseException here rather than returning, and the catch block turns
            // it into app events.
            HttpResponse response = request.execute();
            try {
                InputStream responseStream = response.getContent();

                // A response without a body yields null rather than an exception, and the outer
                // finally still disconnects.
                if (responseStream == null) {
                    return null;
                }

                try {
                    T result;
                    if (secondsToCache > 0) {
                        // keep the raw response in the cache before mapping it
                        byte[] responseData = ByteStreams.toByteArray(responseStream);
                        // The bytes are stored before mapping, so what lands in the cache does not
                        // depend on whether mapping succeeds.
                        cacheService.storeBytes(url, responseData, secondsToCache);
                        result = (new ObjectMapper()).readValue(responseData, responseClass);
                    }
                    else {
                        // read the whole body as text, then map it
                        BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));

                        StringBuilder builder = new StringBuilder();
                        String contentOfMyInputStream = "";
                        // readLine drops line terminators and the lines are joined without
                        // separators. JSON allows line breaks only as whitespace between tokens,
                        // so the parsed value stays the same.
                        while ((contentOfMyInputStream = in.readLine()) != null) {
                            builder.append(contentOfMyInputStream);
                        }

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);

                        result = mapper.readValue(builder.toString(), responseClass);
                    }
                    return result;
                } finally {
                    // The stream is closed first, then the outer finally disconnects the response.
                    responseStream.close();
                }
            } finally {
                response.disconnect();
            }
        } catch (Exception e) {
            // Every failure ends here, including network errors, mapping errors and HTTP error
            // statuses, and the method returns null. Callers therefore see the same result as for
            // a missing body.
            Log.log(logTag, "", e);
            Crashlytics.logException(e);
            // For status 412 each of the two headers is checked on its own, so one response can
            // post both events. Status 500 posts ServerError, while any other HTTP status, for
            // example 404, posts nothing. A non-HTTP failure such as a timeout or a mapping error
            // also posts ServerError.
            if (e instanceof HttpResponseException) {
                HttpResponseException responseException = HttpResponseException.class.cast(e);
                if (responseException.getStatusCode() == 412) {
                    if (responseException.getHeaders().get("X-APP-ID-DEPRECATED") != null) {
                        BaseApplication.eventBus.post(AppEvent.VersionDeprecated);
                    }
                    if (responseException.getHeaders().get("X-IP-BLOCKED") != null) {
                        BaseApplication.eventBus.post(AppEvent.IPRestriction);
                    }
                } else if (responseException.getStatusCode() == 500) {
                    BaseApplication.eventBus.post(AppEvent.ServerError);
                }
            } else {
                BaseApplication.eventBus.post(AppEvent.ServerError);
            }
            return null;
        }
    }

    @Override
    public <T> T post(String url, byte[] postData, Class<T> responseClass) {
        // Sends the POST without the promo header.
        return postChecked(url, postData, responseClass, false);
    }

    @Override
    public <T> T postChecked(String url, byte[] postData, Class<T> responseClass, boolean productPromo) {
        Log.log("NetworkServiceImplementation", "postForJson: " + url);
        try {
            HttpContent content;
            // A null body is sent as EmptyContent; otherwise the bytes go out unchanged as
            // application/x-www-form-urlencoded.
            if (null == postData)
                content = new EmptyContent();
            else
                content = new ByteArrayContent("application/x-www-form-urlencoded", postData);

            HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(url), content);

            applyHeaders(request, false, productPromo);

            request.setConnectTimeout(20000);
            request.setReadTimeout(20000);

            HttpResponse response = request.execute();
            try {
                InputStream responseStream = response.getContent();

                if (responseStream == null) {
                    return null;
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();

                    // Jackson reads straight from the stream here, whereas the uncached GET path
                    // first buffers the body as text.
                    T result = mapper.readValue(responseStream, responseClass);
                    return result;
                } finally {
                    responseStream.close();
                }
            } finally {
                response.disconnect();
            }
        } catch (Exception e) {
            Log.log(logTag, "", e);
            Crashlytics.logException(e);
            // Unlike getCached, only a 412 with those headers posts events here; a 500 or a
            // non-HTTP failure is logged and reported but posts no ServerError.
            if (e instanceof HttpResponseException) {
                HttpResponseException responseException = HttpResponseException.class.cast(e);
                if (responseException.getStatusCode() == 412) {
                    if (responseException.getHeaders().get("X-APP-ID-DEPRECATED") != null) {
                        BaseApplication.eventBus.post(AppEvent.VersionDeprecated);
                    }
                    if (responseException.getHeaders().get("X-IP-BLOCKED") != null) {
                        BaseApplication.eventBus.post(AppEvent.IPRestriction);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sends the bytes as text/plain and returns the response unread and still connected, so
     * reading and disconnecting it is up to the caller.
     */
    @Override
    public HttpResponse executePost(String url, byte[] postData) throws HttpResponseException {
        HttpResponse response = null;
        try {
            HttpContent content;
            if (postData == null)
                content = new EmptyContent();
            else
                content = new ByteArrayContent("text/plain", postData);

            HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(url), content);

            request.setConnectTimeout(20000);
            request.setReadTimeout(20000);

            applyHeaders(request, false, false);

            response = request.execute();
        } catch (IOException e) {
            Crashlytics.logException(e);
            // HTTP status errors are reported and then rethrown. Any other IOException is only
            // logged and reported, and the method returns null.
            if (e instanceof HttpResponseException) {
                throw HttpResponseException.class.cast(e);
            }
            Log.log(logTag, "", e);
        }

        return response;
    }

    @Override
    public HttpResponse executeGet(String url) throws HttpResponseException {
        HttpResponse response = null;
        try {
            HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(url));

            request.setConnectTimeout(20000);
            request.setReadTimeout(20000);

            applyHeaders(request, false, false);

            // Same flow as executePost, but as a GET without a body: a status error is rethrown
            // and any other IOException leaves the result null.
            response = request.execute();
        } catch (IOException e) {
            Crashlytics.logException(e);
            if (e instanceof HttpResponseException) {
                throw HttpResponseException.class.cast(e);
            }
            Log.log(logTag, "", e);
        }

        return response;
    }

    /**
     * Sets the headers shared by all requests. anonymous only changes the value of
     * X-Subscriber-Id, and anonymousProduct only adds the promo flag.
     */
    private void applyHeaders(HttpRequest request, boolean anonymous, boolean anonymousProduct) {
        try {
            // If authentication cannot be applied, the error is logged and the request is still
            // sent.
            basicAuthentication.intercept(request);
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.log(logTag, "error setting basic authentication", e);
        }

        // With no stored subscriber identifier, a marker header with an empty value is sent and
        // the anonymous flag has no effect. Otherwise an anonymous request sends a fixed
        // identifier in place of the real one.
        if (TextUtils.isEmpty(ConstantsUtil.getAuthMsisdn())) {
            request.getHeaders().set("X-Non-Vodafone", "");
        } else {
            request.getHeaders().set("X-Subscriber-Id", anonymous ? "6hZIotHWzqQlNOSSnJldpxNCNGhmDYMMIw3ciD5ubL0" : ConstantsUtil.getAuthMsisdn());
        }

        request.getHeaders().set("X-Api-Version", "1.0");
        request.getHeaders().set("X-App-Id", ConstantsUtil.getConfiguredAppId());
        if (anonymousProduct) {
            request.getHeaders().set("X-Sky-12m-Promo-Available", "true");
        }

        request.getHeaders().setUserAgent(UUIDUtils.getUserAgent());

        // This makes execute throw HttpResponseException for non-success statuses; the error
        // handling in all four request methods relies on it.
        request.setThrowExceptionOnExecuteError(true);
    }
}
