/*
 * Decides whether the app may run on this device by first reading values the config stored in
 * preferences and otherwise asking the system. Each check compares the stored string with the yes
 * and no string resources. Any other value, including the empty default, counts as unconfigured
 * and triggers the fallback: a location API request, the SIM state, the SIM operator code or the
 * active network type. checkLocationAllowed reports through its observer, using onCompleted for
 * allowed and onError for refusal or failure, never onNext.
 */
package de.ixvoza.mobiletv.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.model.Location;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.UUIDUtils;

import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;

public class DeviceController
{

    /**
     * The observer must not be null; the onError Throwable carries the reason as its message.
     */
    public static void checkLocationAllowed(final AbstractObserver<Boolean> observer) {

        //location is given in the config
        String isLocationAllowed = PreferencesManager.getInstance().getString(Constants.configLocationKey, "");
        // The stored value must equal the text of the app's yes or no resource exactly to count as
        // configured.
        if (isLocationAllowed.equals(BaseApplication.instance.getApplicationContext().getString(R.string.yes))) {
            observer.onCompleted();
        } else if (isLocationAllowed.equals(BaseApplication.instance.getApplicationContext().getString(R.string.no))) {
            observer.onError(new Throwable("Config is not allowed!"));
        } else {
            //request location
            CoreApiManager.getLocation()
            .subscribeOn(Schedulers.threadPoolForIO())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AbstractObserver<Location>() {
                @Override
                public void onError(Throwable e) {
                    observer.onError(e);
                }

                @Override
                public void onNext(Location location) {
                    handleLocation(location);
                }

                // The server's answer decides; a refusal puts location.country into the error
                // message.
                public void handleLocation(Location location) {
                    if (location.allowed) {
                        observer.onCompleted();
                    } else {
                        observer.onError(new Throwable(location.country + " is not allowed!"));
                    }
                }
            });
        }
    }

    /**
     * Starts as true; a stored yes or no wins, otherwise the device counts as unregistered when
     * UUIDUtils.hasIdentification returns true or the SIM is not ready.
     */
    public static boolean isDeviceRegistered() {
        boolean isRegistered = true;

        String hasSimCardReturned = PreferencesManager.getInstance().getString(Constants.configHasSimCardKey, "");
        if (hasSimCardReturned.equals(BaseApplication.instance.getApplicationContext().getString(R.string.yes))) {
            isRegistered = true;
        } else if (hasSimCardReturned.equals(BaseApplication.instance.getApplicationContext().getString(R.string.no))) {
            isRegistered = false;
        } else {
            if (UUIDUtils.hasIdentification() || !UUIDUtils.isSimReady()) {
                isRegistered = false;
            }
        }

        return isRegistered;
    }

    /**
     * Only a stored yes or no skips the system check; no keeps the default false.
     */
    public static boolean isOperatorAllowed() {
        boolean isOperatorAllowed = false;

        //if operator is allowed via config -> handle operator as allowed
        String operatorAllowed = PreferencesManager.getInstance().getString(Constants.configOperatorAllowedKey, "");
        if (operatorAllowed.equals(BaseApplication.instance.getApplicationContext().getString(R.string.yes))) {
            isOperatorAllowed = true;
        } else if (!operatorAllowed.equals(BaseApplication.instance.getApplicationContext().getString(R.string.no))) {
            //if no configuration is there check with system
            TelephonyManager tMgr = TelephonyManager.class.cast(BaseApplication.instance.getSystemService(Context.TELEPHONY_SERVICE));
            // Without a telephony service the result stays false.
            if (tMgr != null) {
                String simOperator = tMgr.getSimOperator();
                // Only these three SIM operator codes are accepted; any other code, including an
                // empty one, gives false.
                isOperatorAllowed = simOperator.equals("26202") || simOperator.equals("26204") || simOperator.equals("26209");
            }
        }

        return isOperatorAllowed;
    }

    public static boolean isMobileAllowed() {
        boolean isMobileAllowed = false;

        //if mobile connection is allowed via config -> handle it as allowed
        String mobileAllowed = PreferencesManager.getInstance().getString(Constants.configHasMobileNetworkKey, "");
        if (mobileAllowed.equals(BaseApplication.instance.getApplicationContext().getString(R.string.yes))) {
            isMobileAllowed = true;
        } else if (mobileAllowed.equals(BaseApplication.instance.getApplicationContext().getString(R.string.no))) {
            isMobileAllowed = false;
        } else {
            //if no configuration is there check with system
            ConnectivityManager connManager = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            // Unconfigured, mobile counts as allowed only while the active network is mobile; no
            // active network gives false.
            isMobileAllowed = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        return isMobileAllowed;
    }

    /**
     * Same pattern for wifi; when neither is configured, the two system checks cannot both be
     * true, since both test the type of the same active network.
     */
    public static boolean isWifiAllowed() {
        boolean isWifiAllowed = false;

        //if wifi connection is allowed via config -> handle it as allowed
        String wifiAllowed = PreferencesManager.getInstance().getString(Constants.configHasWifiKey, "");
        if (wifiAllowed.equals(BaseApplication.instance.getApplicationContext().getString(R.string.yes))) {
            isWifiAllowed = true;
        } else if (wifiAllowed.equals(BaseApplication.instance.getApplicationContext().getString(R.string.no))) {
            isWifiAllowed = false;
        } else {
            //if no configuration is there check with system
            ConnectivityManager connManager = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            isWifiAllowed = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return isWifiAllowed;
    }
}
