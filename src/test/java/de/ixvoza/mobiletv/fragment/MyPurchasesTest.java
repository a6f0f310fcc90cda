/*
 * Sets up the network state with a helper from PlayerFragmentTest, marks a paid package with
 * StandIn, opens My purchases from the navigation drawer and checks both containers: paid rows and
 * open offers. Cancelling the paid row goes through two dialogs and must end with an end date
 * stored in default shared preferences and shown in the row. Tapping the open offer opens the
 * purchase dialog, whose purchase button must lead to the reject dialog with no progress dialog
 * still showing. waitFor and idleUntil poll until a fragment or condition appears.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.dialog.ErrorRejectDialogFragment;
import de.ixvoza.mobiletv.dialog.PurchaseDialog;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static de.ixvoza.mobiletv.fragment.PlayerFragmentTest.MSISDN;
import static de.ixvoza.mobiletv.fragment.PlayerFragmentTest.onVodafoneMobile;
import static de.ixvoza.mobiletv.fragment.PlayerFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My purchases, behind sign-in: 2 paid and cancelled, 12 open and refused. */
@RunWith(RobolectricTestRunner.class)
public class MyPurchasesTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void showsCancelsAndOffersSubscriptions() {
        onVodafoneMobile(true);
        // Package 2 is marked paid for the test number, while 12 stays unpaid.
        StandIn.markPaid(MSISDN, 2);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(500);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.navigationArea).performClick();
        // The decor view is drawn onto an offscreen 320x480 bitmap after each 30 ms step, so the
        // drawer's animation advances. The loop runs at most 30 frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30 && !drawer.isDrawerOpen(Gravity.LEFT); frame++) {
            StandIn.run(30);
            activity.getWindow().getDecorView().draw(canvas);
        }
        // The purchases entry is clicked once the drawer is open or the frames have run out.
        activity.findViewById(R.id.main_menu_my_purchases).performClick();

        final MyPurchases purchases = waitFor(activity, MyPurchases.class, Tags.MAIN_CONTENT);
        final ViewGroup subscribed = (ViewGroup) purchases.getView().findViewById(R.id.subscribed_subscription_container);
        ViewGroup open = (ViewGroup) purchases.getView().findViewById(R.id.unsubscribed_subscription_container);
        // The rows fill in later, so the test waits until the paid container has a child.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subscribed.getChildCount() > 0;
            }
        });
        View row2 = subscribed.getChildAt(0);
        assertEquals(activity.getString(R.string.mobil_tv), ((TextView) row2.findViewById(R.id.my_purchases_row_title)).getText().toString());
        View row12 = open.getChildAt(0);
        assertEquals(activity.getString(R.string.sky_tv), ((TextView) row12.findViewById(R.id.my_purchases_row_title)).getText().toString());

        // cancel 2: after its opt-out notice, confirmed; the stand-in stops it, its end date is stored and shown
        row2.performClick();
        // The first dialog is the opt-out notice carrying the formatted price text.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.do_you_want_to_cancel_optout, "Für 4,99 € im Monat"),
                Shadows.shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.run(200);
        // A second, different dialog follows the notice and is confirmed in turn.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != notice);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.purchaseEndMobileTvKey, null) != null;
            }
        });
        String end = PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.purchaseEndMobileTvKey, null);
        String shown = ((TextView) subscribed.getChildAt(0).findViewById(R.id.my_purchases_row_description)).getText().toString();
        // The stored end value is read by position: characters 0 to 3 as year, 4 to 5 as month and
        // 6 to 7 as day. The row must show them reassembled as day.month.year.
        assertTrue(shown, shown.contains(end.substring(6, 8) + "." + end.substring(4, 6) + "." + end.substring(0, 4)));

        // 12 is open: the purchase dialog, refused unpaid
        open.getChildAt(0).performClick();
        // The purchase dialog and the reject dialog are both looked up under the error dialog tag.
        PurchaseDialog purchase = waitFor(activity, PurchaseDialog.class, Tags.errorDialogTag);
        purchase.getDialog().findViewById(R.id.btn_purchase).performClick();
        assertNotNull(waitFor(activity, ErrorRejectDialogFragment.class, Tags.errorDialogTag));
        // the refusal takes the "please wait" spinner away
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
