/*
 * Drives MainActivity through two user paths and checks what leaves the app. The first test signs
 * in, opens a teaser's in-app page in a WebView, and follows how its client treats links and where
 * back leads, both from Home and from My purchases. The second test uses a tablet-sized landscape
 * configuration: it opens a running show's details from the guide and reads the text handed to the
 * share chooser. The Home tab position is reset after every test.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.DrawerNavigationTest;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.fragment.phone.HomePhoneFragment;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static de.ixvoza.mobiletv.fragment.TvData.array;
import static de.ixvoza.mobiletv.fragment.TvData.channel;
import static de.ixvoza.mobiletv.fragment.TvData.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The web view and share jobs. */
@RunWith(RobolectricTestRunner.class)
public class WebViewShareJobsTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** The Home tab choice outlives the test in a static; the next test starts on Live again. */
    @After
    public void liveTabAgain() {
        PreferencesManager.getInstance().putInt(Constants.selectedHomePagePosKey, 0);
    }

    @Test
    public void webViewLoadsTheTeaserPageWithTheMsisdnAndBackGoesToItsTarget() {
        // setup() takes the activity through create, start and resume; the run after it lets
        // start-up loading finish before the tabs are used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        // signed in: the identity service's encrypted msisdn is stored
        PlayerFragmentTest.signIn(activity);
        // Read after signing in, so the header check below compares the WebView's request with
        // exactly the value sign-in stored.
        String msisdn = PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.authMsisdnKey, "");
        TvData.find(activity, BaseHomeFragment.class).viewPager.setCurrentItem(2);
        StandIn.run(500);
        // Page 2 of Home's pager was just selected; the teaser list is looked up inside
        // HomeTeasersFragment.
        RecyclerView teasers = (RecyclerView) TvData.find(activity, HomeTeasersFragment.class).getView().findViewById(R.id.teaser_list);
        // the sample's second teaser "Hilfe" links in-app to its page
        TvData.row(teasers, 1).performClick();
        StandIn.run(500);

        // The page replaces the content under Tags.contentTag, and that fragment's root view is
        // the WebView itself, hence the cast.
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag).getView();
        assertEquals("https://help.example/faq", Shadows.shadowOf(page).getLastLoadedUrl());
        assertEquals(msisdn, Shadows.shadowOf(page).getLastAdditionalHttpHeaders().get("X-Encrypted-Msisdn"));
        // a market: link leaves the app; another link stays in the view
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        // A true result means the client handled the link itself; for market: it does so by
        // starting an ACTION_VIEW intent with the same address, read back as the next started
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=de.example"));
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.example", store.getDataString());
        // For other addresses the client returns false, and the shadow's last loaded URL becomes
        // that address: the page loads in this same view.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://help.example/kontakt"));
        assertEquals("https://help.example/kontakt", Shadows.shadowOf(page).getLastLoadedUrl());
        // without a back target, back shows Home
        activity.onBackPressed();
        StandIn.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof HomePhoneFragment);

        // from My purchases the offer page opens with My purchases as its back target
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
        DrawerNavigationTest.settle(activity, true);
        activity.findViewById(R.id.main_menu_my_purchases).performClick();
        DrawerNavigationTest.settle(activity, false);
        // My purchases sits under Tags.MAIN_CONTENT rather than contentTag; its activate_2 button
        // opens the offer page there.
        activity.getSupportFragmentManager().findFragmentByTag(Tags.MAIN_CONTENT).getView().findViewById(R.id.activate_2).performClick();
        StandIn.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.MAIN_CONTENT) instanceof WebViewFragment);
        activity.onBackPressed();
        StandIn.run(500);
        // Back returns to MyPurchases rather than Home because the page was opened with it as back
        // target, unlike the teaser page above.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.MAIN_CONTENT) instanceof MyPurchases);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void showDetailsShareTheSpecialChannelsText() {
        // Cut to a whole minute and set 30 minutes back, so the one-hour show is the current
        // programme when the guide opens; at 14:47:12 it runs from 14:17 to 15:17.
        DateTime start = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).minusMinutes(30);
        TvData.fresh();
        StandIn.put("channels.json", array(channel(6, "Sechs", 1)));
        StandIn.put("shows.json", array(show(6, "Sechs jetzt", start, start.plusHours(1))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        activity.findViewById(R.id.main_menu_now_id).performClick();
        StandIn.run(2000);
        EpgTabletTest.find(TvData.find(activity, EpgFragment.class).getView(), View.class, "Sechs jetzt").performClick();
        StandIn.run(1000);
        ShowDetailsDialogFragment details = (ShowDetailsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.showDetailsDialogTag);
        details.getView().findViewById(R.id.details_share).performClick();

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Built from the show's formatTitle "Sechs jetzt Format" (see TvData.show) and the channel
        // name "Sechs", followed by the share link.
        assertEquals("Ich schaue Sechs jetzt Format auf Sechs: http://share.example/app/app4?tracking=a4_sharing_ind",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
