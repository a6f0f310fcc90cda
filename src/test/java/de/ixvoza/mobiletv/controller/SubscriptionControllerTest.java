package de.ixvoza.mobiletv.controller;

import android.preference.PreferenceManager;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.model.CheckSubscriptionResponse;
import de.ixvoza.mobiletv.model.PurchaseSubscriptionResponse;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Without a paid mark the subscription check answers unpaid and a purchase does not go through. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionControllerTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Test
    public void checkAnswersUnpaidAndPurchaseIsRefused() {
        StandIn.sample();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.authMsisdnKey, "491701234567").commit();
        final List<Object> results = new ArrayList<Object>();
        SubscriptionController controller = new SubscriptionController() {
            @Override
            public void onCheckResult(CheckSubscriptionResponse result, int subscriptionId) {
                results.add(result);
            }

            @Override
            public void onPurchaseResult(PurchaseSubscriptionResponse result, int subscriptionId) {
                results.add(result);
            }
        };

        controller.checkSubscription(2);
        StandIn.idleUntil(() -> results.size() == 1);
        CheckSubscriptionResponse check = (CheckSubscriptionResponse) results.get(0);
        assertNotNull(check);
        assertEquals(Integer.valueOf(0), check.statusCode);
        assertFalse(check.subscription);

        controller.purchaseSubscription(2, false, false);
        StandIn.idleUntil(() -> results.size() == 2);
        assertNotNull(results.get(1));
        assertFalse(((PurchaseSubscriptionResponse) results.get(1)).subscription);
    }
}
