/*
 * Helpers shared by the client and service: phone number validation, a check that the active
 * connection is mobile data, the device key as the lowercase hex MD5 of the Android ID, and HTTP
 * client setup. createHttpClient connects DefaultSSLSocketFactory to a pooled connection manager.
 * credentialsInterceptor attaches Basic credentials before any challenge and drops them once a
 * request targets a host outside the identity service's domain.
 */
package com.zalmeto.modules.uuid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class UUIDUtil {

    private static final String TAG = UUIDUtil.class.getSimpleName();

    protected static boolean isValidMsisdn(String msisdn) {
        // Allows at most one leading plus followed by 10 to 20 digits and nothing else.
        // "+4912345678901" passes, "0170 1234567" fails on the space, and null returns false
        // before any matching.
        return msisdn == null ? false : Pattern.compile("^[+]{0,1}[0-9]{10,20}$").matcher(msisdn).matches();
    }

    /**
     * Any failure, including having no active network at all, is caught and reported as not
     * mobile.
     */
    protected static boolean isMobileNetwork(Context ctx){
        try {
            ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            String networkType = activeNetwork.getTypeName();
            return networkType.equalsIgnoreCase("mobile");
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    protected static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    /**
     * Produces 32 lowercase hex characters from the 16-byte digest. getBytes uses the platform
     * default charset, and an unavailable MD5 gives null.
     */
    protected static String getHashedDeviceId(Context ctx){
        String androidId = getAndroidId(ctx);
            MessageDigest messagedigest = null;
            try {
                messagedigest = MessageDigest.getInstance("MD5");
                messagedigest.update(androidId.getBytes());
                byte[] digest = messagedigest.digest();
                return new String(toHex(digest));
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "no MD5 algorithm: " + androidId + ", message:" + e.getMessage() );
            }
        return null;
    }

    protected static char[] toHex(byte[] bytes) {
        return toHex(bytes, hexDigits);
    }

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two characters, high nibble first. Masking before the shift avoids sign
     * extension, so byte 0xAB (-85) gives 'a' and then 'b'.
     */
    protected static char[] toHex(byte[] bytes, char[] hexDigits) {
        int nBytes = bytes.length;
        char[] result = new char[2 * nBytes];

        int j = 0;
        for (int i = 0; i < nBytes; i++) {
            // Char for top 4 bits
            result[j++] = hexDigits[(0xF0 & bytes[i]) >>> 4];
            // Bottom 4
            result[j++] = hexDigits[(0x0F & bytes[i])];
        }
        return result;
    }

    protected static DefaultHttpClient createHttpClient() {

        SSLSocketFactory sf;
        DefaultHttpClient client;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null parameters creates an empty key store. It goes only to the parent
            // constructor, while sockets come from DefaultSSLSocketFactory's own context.
            trustStore.load(null, null);
            sf = new DefaultSSLSocketFactory(trustStore);
            // This is the verifier that DefaultSSLSocketFactory applies to layered sockets.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            // A ThreadSafeClientConnManager lets one client run concurrent requests, although each
            // caller here builds its own client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);
            return client;
        } catch (Exception e) {
            // If any setup step throws, a DefaultHttpClient with library defaults replaces the
            // configured one, so callers still receive a client.
            client = new DefaultHttpClient();
        }
        return client;
    }

    protected static HttpRequestInterceptor credentialsInterceptor(final AuthScope authScope, final Credentials credentials){
        return new HttpRequestInterceptor() {
            // Runs for every request the client sends, including redirected ones, so each hop
            // re-evaluates which credentials travel.
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);

                CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
                // Registers the credentials for the given scope on each request. The provider
                // returns them only for a matching host and port.
                credsProvider.setCredentials(authScope, credentials);


                // If not auth scheme has been initialized yet
                if (authState.getAuthScheme() == null) {
                    HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                    // A first request to identity.example:443 matches the ANY_PORT scope and gets
                    // Basic auth right away. A request to any other host finds no credentials and
                    // goes out without them.
                    AuthScope targetScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
                    // Obtain credentials matching the target host
                    Credentials creds = credsProvider.getCredentials(targetScope);
                    // If found, generate BasicScheme preemptively
                    if (creds != null) {
                        authState.setAuthScheme(new BasicScheme());
                        authState.setCredentials(creds);
                    }
                }else{
                    HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                    // Only the service domain itself or its subdomains keep their credentials.
                    String hostName = targetHost.getHostName().toLowerCase(Locale.US);
                    // The host is lower-cased before comparing. After a redirect to
                    // cdn.other.example the scheme and credentials are cleared, while
                    // api.identity.example keeps them.
                    if (!(hostName.equals("identity.example") || hostName.endsWith(".identity.example"))){
                        authState.setAuthScheme(null);
                        authState.setCredentials(null);
                    }
                }


            }
        };
    }
}
