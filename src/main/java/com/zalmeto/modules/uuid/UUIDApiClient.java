/*
 * Calls the identity service with HTTP GETs that carry preemptive Basic credentials, an app id, an
 * API version and a user agent header. identify sends a request only on a mobile data connection
 * and asks the service to resolve the number from the device hash. sendSms asks for a TAN by SMS,
 * and activateSms trades that TAN for the identification. Each request builds a fresh client from
 * UUIDUtil and shuts its connection manager down afterwards. Results are IdentificationData built
 * from the X-Encrypted-Msisdn and X-Secret response headers, or null (and -1 for sendSms) when
 * nothing usable came back.
 */
package com.zalmeto.modules.uuid;

import android.content.Context;
import android.util.Log;

import de.ixvoza.mobiletv.ConstantsUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class UUIDApiClient {
    private static final String TAG = UUIDApiClient.class.getSimpleName();
    /**
     * Sent whenever the caller passes a null or empty user agent.
     */
    private static String defaultUserAgent = "Mozilla/5.0 (Linux; U; Android; de-de; Android UUID Library) ";

    /**
     * On a non-mobile connection this returns null without any network call. The uuid is appended
     * to the URL unencoded.
     */
    protected static IdentificationData identify(Context ctx, String appId, String user, String password, String uuid, String userAgent){
        return UUIDUtil.isMobileNetwork(ctx) ? requestIdentification(ctx, appId, user, password, uuid, ConstantsUtil.onServer("https://identity.example/api/identity/identify/"), userAgent) : null;
    }
    private static IdentificationData requestIdentification(Context context, String appId, String user, String password, String uuid, String url, String userAgent){
       IdentificationData identificationData = null;
        try {

            DefaultHttpClient httpClient = UUIDUtil.createHttpClient();
            // Inserted at index 0 so it runs ahead of the client's built-in interceptors and sets
            // Basic auth on the first request, instead of waiting for a 401 challenge.
            HttpRequestInterceptor preemptiveAuth = UUIDUtil.credentialsInterceptor(new AuthScope("identity.example", AuthScope.ANY_PORT), new UsernamePasswordCredentials(user, password));
            httpClient.addRequestInterceptor(preemptiveAuth, 0);
            // Makes every 301 or 302 count as a redirect to follow; see
            // Http302AwareRedirectHandler below.
            httpClient.setRedirectHandler(new Http302AwareRedirectHandler());

            HttpGet get = new HttpGet(url + uuid);
            get.setHeader("X-App-Id", appId);
            get.setHeader("X-Api-Version", "2.0");
            get.setHeader("User-Agent", userAgent == null || "".equals(userAgent) ? defaultUserAgent : userAgent);
            try {
                Log.i(TAG,"Executing request against: "+get.getURI()+"for appid: "+appId);
                HttpResponse response = httpClient.execute(get);
                // Both headers must be present. getLastHeader takes the final occurrence when the
                // service repeats a header.
                if (response!=null && response.containsHeader("X-Encrypted-Msisdn") && response.containsHeader("X-Encrypted-Msisdn") && response.containsHeader("X-Secret")){
                    Header msisdnHeader = response.getLastHeader("X-Encrypted-Msisdn");
                    Header secret = response.getLastHeader("X-Secret");
                    identificationData = IdentificationData.getOrCreate(msisdnHeader.getValue(), secret.getValue());
                }
            }  catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the request succeeded, releasing this call's connections.
                // Nothing is reused between calls.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return identificationData;
    }

    protected static IdentificationData activateSms(String appId, String user, String password, String encodedMsisdn, String tan, String userAgent){
        IdentificationData identificationData = null;
        try{
            // Only the TAN is URL-encoded, so a TAN of "12 34" is sent as "12+34". encodedMsisdn
            // goes into the path as given.
            HttpGet get = new HttpGet(ConstantsUtil.onServer("https://identity.example/api/identity/sms/activate/" + encodedMsisdn + "?tan=" + URLEncoder.encode(tan, "UTF-8")));
            HttpResponse response = executeGet(appId, new UsernamePasswordCredentials(user, password), get, userAgent);
            if (response!=null && response.containsHeader("X-Encrypted-Msisdn") && response.containsHeader("X-Secret")){
                Header msisdnHeader = response.getLastHeader("X-Encrypted-Msisdn");
                Header secret = response.getLastHeader("X-Secret");
                identificationData = IdentificationData.getOrCreate(msisdnHeader.getValue(), secret.getValue());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return identificationData;
    }

    /**
     * Returns the HTTP status code, or -1 when no response arrived or anything threw. The msisdn
     * is URL-encoded as UTF-8 in the query, so a leading '+' arrives as a plus.
     */
    protected static int sendSms(String appId, String user, String password, String encodedMsisdn, String msisdn, String userAgent){
        try{
            HttpGet get = new HttpGet(ConstantsUtil.onServer("https://identity.example/api/identity/sms/send/" + encodedMsisdn + "?msisdn=" + URLEncoder.encode(msisdn, "UTF-8")));
            HttpResponse response = executeGet(appId, new UsernamePasswordCredentials(user, password), get, userAgent);
            if (response!=null){
                return response.getStatusLine().getStatusCode();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the response, or null after an I/O or protocol failure. The connection manager is
     * shut down in finally before callers see the response, and the callers here use only its
     * headers and status line.
     */
    private static HttpResponse executeGet(String appId, Credentials credentials, HttpGet get, String userAgent){
        DefaultHttpClient httpClient = UUIDUtil.createHttpClient();
        HttpRequestInterceptor preemptiveAuth = UUIDUtil.credentialsInterceptor(new AuthScope("identity.example", AuthScope.ANY_PORT), credentials);
        httpClient.addRequestInterceptor(preemptiveAuth, 0);
        get.setHeader("X-App-Id", appId);
        get.setHeader("X-Api-Version", "2.0");
        get.setHeader("User-Agent", userAgent == null || "".equals(userAgent) ? defaultUserAgent : userAgent);
        try {
            Log.i(TAG,"About to do a get request: "+get.getURI().getPath());
            return httpClient.execute(get);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }
    protected static class Http302AwareRedirectHandler extends DefaultRedirectHandler {
        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            // The parent decides first, and its answer is only widened. For example, a 302 the
            // parent declines still returns true, while a 303 keeps the parent's answer.
            boolean isRedirect = super.isRedirectRequested(response, context);
            if (!isRedirect) {
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == 301 || responseCode == 302) {
                    return true;
                }
            }
            return isRedirect;
        }
    }
}
