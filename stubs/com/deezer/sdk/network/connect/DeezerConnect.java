// Stand-in for the Deezer Android SDK (not served by any registry): the connection to the service.
// Its requests go to the stand-in server (the one server setting, ConstantsUtil.onServer), on a
// background thread; the listeners are called on the main thread. Signing in shows no dialog: it
// succeeds only when the stand-in server answers a current user (GET /deezer/user/me), and the
// session is that user's.
package com.deezer.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.RequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeezerConnect {

    private final String appId;
    String accessToken;

    public DeezerConnect(Context context, String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    /**
     * The activity and permissions are not used here, whereas the real SDK asks for those
     * permissions in its sign-in dialog.
     */
    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        requestAsync(DeezerRequestFactory.requestCurrentUser(), true, new RequestListener() {
            @Override
            public void onComplete(String response, Object requestId) {
                try {
                    // The token is built from the app id and the user's id, not issued by Deezer's
                    // OAuth sign-in as in the real SDK.
                    accessToken = appId + ":" + new JSONObject(response).getString("id");
                } catch (Exception e) {
                    listener.onException(e);
                    return;
                }
                Bundle values = new Bundle();
                values.putString("access_token", accessToken);
                listener.onComplete(values);
            }

            @Override
            public void onException(Exception e, Object requestId) {
                listener.onException(e);
            }
        });
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public void requestAsync(DeezerRequest request, RequestListener listener) {
        requestAsync(request, false, listener);
    }

    private void requestAsync(final DeezerRequest request, final boolean signingIn, final RequestListener listener) {
        final String id = request.getId();
        if (request.needsSession() && !signingIn && !isSessionValid()) {
            post(listener, null, new DeezerError("no valid session"), id);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            de.ixvoza.mobiletv.ConstantsUtil.onServer("https://api.deezer.example") + request.getPath()).openConnection();
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    if (code == HttpURLConnection.HTTP_OK) {
                        post(listener, body.toString("UTF-8"), null, id);
                    } else {
                        post(listener, null, new DeezerError("HTTP " + code + " " + body.toString("UTF-8")), id);
                    }
                } catch (IOException e) {
                    post(listener, null, e, id);
                }
            }
        }.start();
    }

    private static void post(final RequestListener listener, final String response, final Exception e, final Object id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    listener.onComplete(response, id);
                } else {
                    listener.onException(e, id);
                }
            }
        });
    }
}
