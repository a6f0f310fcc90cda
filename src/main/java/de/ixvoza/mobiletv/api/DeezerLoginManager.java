/*
 * Keeps one app-wide Deezer session in static fields and turns its changes into event-bus posts.
 * initialize() has to run first: it creates the DeezerConnect, restores a stored session and, if
 * that is valid, loads the user without a login event. login() stores the calling activity; on
 * success its listener saves the session, shows a progress dialog on that activity and loads the
 * user with a login event. loadCurrentUser() asks Deezer for the user asynchronously, replaces
 * currentUser and posts status or login events, while logout() clears the stored session and the
 * user and posts a login event.
 */
package de.ixvoza.mobiletv.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.RequestListener;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.DeezerLoginEvent;
import de.ixvoza.mobiletv.event.DeezerUserStatusEvent;
import de.ixvoza.mobiletv.model.DeezerUser;

import org.json.JSONException;
import org.json.JSONObject;

public class DeezerLoginManager {

    /**
     * Set by login and used by the listeners for the progress dialog and logout; it stays null
     * until login has been called.
     */
    private static Activity activity;
    /**
     * Null until the first user request succeeds and again after logout; hasActiveSubscription
     * depends on it.
     */
    private static DeezerUser currentUser;
    private static ProgressDialog progressDialog;
    private static final String[] permissions = new String[]{ "basic_access", "offline_access" };
    /**
     * True when the latest user load found a status different from the previous user's; left
     * unchanged on the first load.
     */
    public static boolean statusChanged = false;
    /**
     * Created in initialize(); login, isSessionValid and logout dereference it, so calling them
     * earlier throws NullPointerException.
     */
    private static DeezerConnect connect;
    private static DialogListener loginListener = new DialogListener() {

        @Override
        public void onComplete(Bundle values) {
            // The dialog is dismissed once the user request completes or fails.
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading_deezer), true);
            // Persists the new session so the restore in initialize() finds it on the next start.
            new SessionStore().save(connect, BaseApplication.instance);
            // Passing true makes the user load post a DeezerLoginEvent once the user arrives.
            loadCurrentUser(true);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onException(Exception e) {
            // Shows an error toast, then throws and catches a wrapped "[DEEZER] Login:" exception
            // only so it can be logged to Crashlytics.
            Toast.makeText(BaseApplication.instance, R.string.error_deezer, Toast.LENGTH_SHORT).show();
            try {
                throw new Exception("[DEEZER] Login: " + e.toString());
            } catch (Exception e2) {
                Crashlytics.logException(e2);
            }
        }

    };

    /**
     * A user load happens only when the restored session is valid, and it posts no login event.
     */
    public static void initialize() {
        connect = new DeezerConnect(BaseApplication.instance, getAppId());
        new SessionStore().restore(connect, BaseApplication.instance);
        if(isSessionValid()) {
            loadCurrentUser(false);
        }
    }

    /**
     * Picks the app id handed to DeezerConnect: the first branch when the two strings are equal,
     * the second when the string contains "amazon", otherwise the last.
     */
    private static String getAppId() {
        String appID;
        if ("de.ixvoza.mobiletv.barrierfree".equals("de.ixvoza.mobiletv")) {
            appID = "YOUR_DEEZER_APP_ID_BARRIERFREE";
        } else if("de.ixvoza.mobiletv".indexOf("amazon") > -1){
            appID = "YOUR_DEEZER_APP_ID_AMAZON";
        } else {
            appID = "YOUR_DEEZER_APP_ID_GOOGLE";
        }
        return appID;
    }

    public static DeezerConnect getConnect() {
        return connect;
    }

    /**
     * Does nothing when connect is null; otherwise the result arrives later in the listener below.
     */
    private static void loadCurrentUser(final boolean postLoginEvent) {
        if(connect != null) {
            RequestListener requestListener = new RequestListener() {

                @Override
                public void onComplete(String response, Object requestId) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // -1 marks that no user was known before, so the first load neither sets
                        // statusChanged nor posts a status event.
                        int oldStatus;
                        if(currentUser != null) {
                            oldStatus = currentUser.status;
                        } else {
                            oldStatus = -1;
                        }
                        // The id arrives as a string and is parsed to Long; a missing key throws
                        // JSONException before the assignment, leaving currentUser unchanged.
                        currentUser = new DeezerUser(Long.valueOf(json.getString("id")), json.getString("name"), json.getInt("status"));

                        Log.d("DeezerLog", "User status: " + currentUser.status);
                        // For example status 0 then 1 sets statusChanged true and posts
                        // DeezerUserStatusEvent(true); 1 then 1 sets it false without posting.
                        if(oldStatus != -1) {
                            statusChanged = (oldStatus != currentUser.status);
                            if(statusChanged) {
                                BaseApplication.eventBus.post(new DeezerUserStatusEvent(true));
                            }
                            Log.d("DeezerLog", "Status changed: " + statusChanged);
                        }
                        if(postLoginEvent) {
                            BaseApplication.eventBus.post(new DeezerLoginEvent(false, true));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            throw new Exception("[DEEZER] getUser.JSONException: " + e.toString() + " - Request: " + requestId.toString());
                        } catch (Exception e2) {
                            Crashlytics.logException(e);
                        }
                    }
                    // Runs after both success and JSON failure, so a dialog opened by the login
                    // listener is closed here.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onException(Exception e, Object requestId) {
                    // Reports the failure with the request id, closes any dialog and shows an
                    // error toast before the logout check below.
                    try {
                        throw new Exception("[DEEZER] getUser.onException: " + e.toString() + " - Request: " + requestId.toString());
                    } catch (Exception e2) {
                        Crashlytics.logException(e2);
                    }
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(BaseApplication.instance, R.string.error_deezer, Toast.LENGTH_SHORT).show();
                    // Logout happens only while the session is still valid.
                    if(isSessionValid()) {
                        logout(activity, false);
                    }
                }

            };
            // Asynchronous; the listener above receives either the response or the failure.
            connect.requestAsync(DeezerRequestFactory.requestCurrentUser(), requestListener);
        }
    }

    /**
     * Needs a loaded user, a valid session and a status above zero; for example status 0 gives
     * false.
     */
    public static boolean hasActiveSubscription() {
        return getCurrentUser() != null && isSessionValid() && getCurrentUser().status > 0;
    }

    public static DeezerUser getCurrentUser() {
        return DeezerLoginManager.currentUser;
    }

    /**
     * With an invalid session it logs out without a toast; otherwise, including when connect is
     * null, it tries a quiet user reload, which does nothing without connect.
     */
    public static void refreshSession(Activity context) {
        if(connect != null && !connect.isSessionValid()) {
            logout(context, false);
        } else {
            loadCurrentUser(false);
        }
    }

    public static void login(Activity context) {
        activity = context;
        connect.authorize(context, DeezerLoginManager.permissions, loginListener);
    }

    public static boolean isSessionValid() {
        return connect.isSessionValid();
    }

    /**
     * Clears the stored session before logging out of the SDK, so the next initialize() restores
     * nothing, and posts the same DeezerLoginEvent as a completed login so listeners re-read the
     * state.
     */
    public static void logout(Activity context, boolean showToast) {
        new SessionStore().clear(BaseApplication.instance.getApplicationContext());
        connect.logout(context);
        currentUser = null;
        BaseApplication.eventBus.post(new DeezerLoginEvent(false, true));
        if(showToast) {
            Toast.makeText(BaseApplication.instance, R.string.auth_deezer_stopped, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the installed Deezer app, or opens its store page when it is not installed.
     */
    public static void openDeezerApp() {
        PackageManager pm = BaseApplication.instance.getPackageManager();
        Intent intent;
        if(isDeezerInstalled(pm)) {
            intent = pm.getLaunchIntentForPackage("deezer.android.app");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=deezer.android.app"));
        }
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.instance.startActivity(intent);
    }

    public static boolean isDeezerInstalled(PackageManager pm) {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; the empty
            // catch leaves installed false.
            PackageInfo info = pm.getPackageInfo("deezer.android.app", 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e){}
        return installed;
    }

}
