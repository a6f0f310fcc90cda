/*
 * Plays a channel when the network does not identify the device. signInByTan leaves the device
 * unknown, so the app asks for the number and then for a TAN in TanCodeFragment dialogs tagged
 * "phone_number" and "security_code". wrongOperatorAndWifi first changes the SIM operator, then
 * moves the device to Wi-Fi, where DeactivateWlanDialogFragment waits for mobile data. The network
 * helpers come from PlayerFragmentTest, and each path that succeeds in identifying the subscriber
 * ends at the purchase dialog, since no one is marked paid.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.dialog.PurchaseDialog;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static de.ixvoza.mobiletv.fragment.PlayerFragmentTest.MSISDN;
import static de.ixvoza.mobiletv.fragment.PlayerFragmentTest.channel;
import static de.ixvoza.mobiletv.fragment.PlayerFragmentTest.onVodafoneMobile;
import static de.ixvoza.mobiletv.fragment.PlayerFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in when the network cannot identify: by TAN, the wrong operator, and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /**
     * Does not wait after posting; callers wait for the fragment the play leads to.
     */
    static MainActivity playChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(500);
        BaseApplication.eventBus.post(new PlayChannelCommand(channel(1, "live/kanal1"), null, new Rect(0, 0, 320, 180)));
        return activity;
    }

    /**
     * Types the text into the dialog's field and submits it.
     */
    static void enter(TanCodeFragment dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.tan_code)).setText(text);
        dialog.getView().findViewById(R.id.tan_submit).performClick();
    }

    @Test
    public void signInByTan() {
        onVodafoneMobile(false);
        final MainActivity activity = playChannel();

        enter(waitFor(activity, TanCodeFragment.class, "phone_number"), MSISDN);
        final TanCodeFragment code = waitFor(activity, TanCodeFragment.class, "security_code");
        String tan = StandIn.tanFor(MSISDN);
        // Always sends a code that differs from the real TAN: "222222" if the TAN is "111111",
        // otherwise "111111".
        enter(code, tan.equals("111111") ? "222222" : "111111");
        // A wrong code keeps the code step open and shows its error message.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getView().findViewById(R.id.tan_error_message).getVisibility() == View.VISIBLE;
            }
        });

        // cancel on the code step returns to the number
        code.getView().findViewById(R.id.tan_cancel).performClick();
        enter(waitFor(activity, TanCodeFragment.class, "phone_number"), MSISDN);
        // Asks StandIn again for the TAN, because the restart at the number step may have issued a
        // new one.
        enter(waitFor(activity, TanCodeFragment.class, "security_code"), StandIn.tanFor(MSISDN));

        // identified: the player goes on to the subscription check, which answers unpaid
        waitFor(activity, PurchaseDialog.class, Tags.errorDialogTag);
        // A successful TAN sign-in stores both the number and a secret in the default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.authMsisdnKey, "").isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.authSecretKey, "").isEmpty());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("security_code"));
    }

    @Test
    public void wrongOperatorAndWifi() {
        onVodafoneMobile(true);
        Context context = RuntimeEnvironment.getApplication();
        // Overrides the operator that onVodafoneMobile set, while mobile data and the network's
        // identity of the device stay as they were.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("26201");
        MainActivity activity = playChannel();
        StandIn.run(1000);
        boolean onlyVodafone = false;
        // No tag is used for this fragment, so every fragment is checked by type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            onlyVodafone |= fragment instanceof OnlyVodafoneFragment;
        }
        assertTrue(onlyVodafone);
        // The wrong operator leaves no number stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.authMsisdnKey, "").isEmpty());

        // a Vodafone SIM on Wi-Fi: the update waits for mobile data
        onVodafoneMobile(false);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the mobile network can be restored later.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity = playChannel();
        DeactivateWlanDialogFragment wlan = waitFor(activity, DeactivateWlanDialogFragment.class, "wlan_dialog_tag");
        // The broadcast makes the dialog read the connectivity again; on Wi-Fi its update button
        // stays disabled.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.run(200);
        View update = wlan.getView().findViewById(R.id.mUpdate);
        assertFalse(update.isEnabled());

        // With mobile data active again, the same broadcast enables the update button.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.run(200);
        assertTrue(update.isEnabled());
        update.performClick();
        waitFor(activity, PurchaseDialog.class, Tags.errorDialogTag);
        // Once updated, the Wi-Fi dialog is gone and the play has reached the purchase dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("wlan_dialog_tag"));
    }
}
