/*
 * Tests, under Robolectric, what the drawer's info and settings entries show. On a phone the info
 * list opens an HTML page that must show as plain text. On a tablet the info screen selects its
 * FAQ tab after a delay and switches to another tab on a tap, and leaving it before that delay
 * must still land on the next screen. The settings screen stores the chosen quality and checks it
 * again when shown later. Each test builds its own MainActivity; only the StandIn setup is shared
 * by the class.
 */
package de.ixvoza.mobiletv.media;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.fragment.InfoContentFragment;
import de.ixvoza.mobiletv.fragment.PlayerFragmentTest;
import de.ixvoza.mobiletv.fragment.ReminderFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Info and settings, reached from the drawer's menu. */
@RunWith(RobolectricTestRunner.class)
public class InfoSettingsJobsTest {

    @BeforeClass
    public static void standIn() {
        // Runs once before any test of the class; the tests themselves share no activity.
        StandIn.start();
    }

    /**
     * Builds and sets up a MainActivity, gives start-up 1000 ms through StandIn.run, clicks the
     * drawer item with the given id and gives the chosen screen 500 ms more, so callers get the
     * activity with that screen in place.
     */
    static MainActivity menu(int item) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        activity.findViewById(item).performClick();
        StandIn.run(500);
        return activity;
    }

    @Test
    public void infoRowLoadsItsPageAsHtml() {
        MainActivity activity = menu(R.id.main_menu_info_id);
        RecyclerView list = (RecyclerView) activity.findViewById(2131624259);
        // Position 3 is clicked next, so the count confirms that row exists before
        // findViewHolderForAdapterPosition is asked for it.
        assertEquals(5, list.getAdapter().getItemCount());
        // row 3 is the FAQ page (/config/faq)
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        StandIn.run(300);
        // On the phone the tapped page is found under Tags.helpContentTag; the tablet tests look
        // under Tags.infoContentTag.
        InfoContentFragment page = (InfoContentFragment) activity.getSupportFragmentManager().findFragmentByTag(Tags.helpContentTag);
        final TextView text = (TextView) page.getView().findViewById(R.id.info_text);
        // The text arrives later than the fragment, so the test waits until it is non-empty before
        // reading it.
        StandIn.idleUntil(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("Häufige Fragen"));
        // Rendered, the page starts with its heading's words and keeps no raw heading tag.
        assertFalse(text.getText().toString().contains("<h1>"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletInfoTabsShowFaqFirstThenTheTappedPageWithVersionAndMsisdn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        // Signs in before the info screen opens, so the version line checked below is built after
        // sign-in.
        PlayerFragmentTest.signIn(activity);
        activity.findViewById(R.id.main_menu_info_id).performClick();
        // the FAQ tab is chosen 300 ms after the page shows
        DeezerJobsTest.idleFor(1);
        String version = ((TextView) activity.findViewById(R.id.version)).getText().toString();
        // The line must start with the version and build and end with "msisdn: " plus the stored
        // authMsisdnKey value, or an empty string if none is stored; the version text is the
        // failure message.
        assertTrue(version, version.startsWith("v.1.0 (Build 1)") && version.endsWith("msisdn: " + PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.authMsisdnKey, "")));
        assertTrue(activity.findViewById(R.id.faq).isSelected());
        assertTrue(page(activity).startsWith("Häufige Fragen"));

        // A tab tap replaces the page, and the selection moves from faq to imprint.
        activity.findViewById(R.id.imprint).performClick();
        StandIn.run(300);
        assertTrue(page(activity).startsWith("Impressum"));
        assertTrue(activity.findViewById(R.id.imprint).isSelected());
        assertFalse(activity.findViewById(R.id.faq).isSelected());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void leavingTabletInfoBeforeItsFaqTabIsChosenKeepsTheNextScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.run(1000);
        activity.findViewById(R.id.main_menu_info_id).performClick();
        // Runs only tasks already due on the main looper without moving its clock, so the delayed
        // FAQ selection is still pending when the reminder entry is clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.main_menu_reminder_id).performClick();
        StandIn.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.MAIN_CONTENT) instanceof ReminderFragment);
        // The pending FAQ selection must neither replace the reminder screen nor bring an info
        // page back.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Tags.infoContentTag));
    }

    /** The text of the shown info page, once loaded. */
    static String page(MainActivity activity) {
        // Fails with a NullPointerException if no fragment is registered under
        // Tags.infoContentTag; otherwise waits for non-empty text and returns it.
        final TextView text = (TextView) activity.getSupportFragmentManager().findFragmentByTag(Tags.infoContentTag).getView().findViewById(R.id.info_text);
        StandIn.idleUntil(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    @Test
    public void settingsStoreTheChosenQuality() {
        MainActivity activity = menu(R.id.main_menu_settings);
        // Before any choice in this test, the high button is checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_high)).isChecked());
        // The click goes to the low row's layout, not to its radio button.
        activity.findViewById(R.id.ll_low).performClick();
        // The choice is stored at once, with no time advanced; the null default makes the check
        // fail if nothing was written.
        assertEquals("low", PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.qualityKey, null));

        // shown again, the stored choice is checked
        activity.findViewById(R.id.main_menu_settings).performClick();
        // The screen is built again from the stored value, so low is checked and high is not.
        StandIn.run(500);
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_low)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.radio_high)).isChecked());
    }
}
