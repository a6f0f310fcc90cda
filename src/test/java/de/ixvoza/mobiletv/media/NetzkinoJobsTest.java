/*
 * Tests the film list opened from the Home teaser on phone and tablet layouts, the film page, and
 * the quality dialog that starts AvoPlayActivity. It then drives that player through messages of
 * its JavaScript bridge page: a pre-roll ad, the film URL in the chosen quality, a seek and a
 * rotation. State outlives a test in statics: the Home tab position, BaseNetzkinoFragment.films
 * and the API class's cache. liveTabAgain resets the tab position after each test, noFilms clears
 * the films before each test, and sampleWith replaces one served file in the middle of a test.
 * send() and video() are the helpers that talk to the bridge and find the player's video view.
 */
package de.ixvoza.mobiletv.media;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.AvoPlayActivity;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.api.NetzkinoApiManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.fragment.BaseNetzkinoFragment;
import de.ixvoza.mobiletv.fragment.NetzkinoFragment;
import de.ixvoza.mobiletv.fragment.NetzkinoListFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.testing.StandIn;

import net.norvezo.avo.avoandroid.main.AvoContext;
import net.norvezo.avo.avoandroid.main.AvoPlayer;
import net.norvezo.avo.avoandroid.utils.WebViewJavascriptBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Netzkino from its Home teaser (phones, tablets) and the player it opens. */
@RunWith(RobolectricTestRunner.class)
public class NetzkinoJobsTest {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    /** The Home tab choice outlives the test in a static; the next test starts on Live again. */
    @After
    public void liveTabAgain() {
        // Position 0 is the Live tab that the next test expects to start on.
        PreferencesManager.getInstance().putInt(Constants.selectedHomePagePosKey, 0);
    }

    @Test
    public void filmRowShowsTheFilmAndPlayOpensThePlayerWhereAllowed() {
        MainActivity activity = DeezerJobsTest.openTeaser("netzkino");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof NetzkinoListFragment);
        final ListView rows = (ListView) activity.findViewById(R.id.avo_canvas);
        // Three rows are the title row plus two films; the loading is asynchronous, so the test
        // waits for the count.
        StandIn.idleUntil(() -> rows.getAdapter().getCount() == 3);

        // row 0 is the title row
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        StandIn.run(500);
        View film = activity.getSupportFragmentManager().findFragmentByTag(Tags.NETZKINO_FILM).getView();
        assertEquals("Nachtzug", ((TextView) film.findViewById(R.id.title)).getText().toString());
        // trim() drops surrounding whitespace from the lead before comparing.
        assertEquals("Eine Reise durch die Nacht.", ((TextView) film.findViewById(R.id.lead)).getText().toString().trim());
        String details = ((TextView) film.findViewById(R.id.details)).getText().toString();
        assertTrue(details, details.contains("FSK: 12") && details.contains("Jahr: 2012"));
        // The rating is compared with a tolerance of 0.01.
        assertEquals(3.1f, ((RatingBar) film.findViewById(R.id.imdb)).getRating(), 0.01f);
        // the film's screen is in back mode: the bar shows the back arrow
        ImageView navigation = (ImageView) activity.findViewById(R.id.navigationIcon);
        // The navigation icon is identified by the resource id its drawable was created from.
        assertEquals(R.drawable.vf_back_arrow_vector, Shadows.shadowOf(navigation.getDrawable()).getCreatedFromResId());

        film.findViewById(R.id.thumbnail).performClick();
        StandIn.run(300);
        AlertDialog quality = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the dialog's second entry; that quality later shows as the "_1000000" suffix of
        // the film URL.
        Shadows.shadowOf(quality).clickOnItem(1);
        // The start comes asynchronously; peekNextStartedActivity waits without taking the intent,
        // and getNextStartedActivity then takes it.
        StandIn.idleUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AvoPlayActivity.class.getName(), play.getComponent().getClassName());
        // back on the list, the rows are there once
        assertEquals(3, rows.getAdapter().getCount());

        // the player loads the bridge page, which plays the pre-roll and then the film in the chosen quality
        ActivityController<AvoPlayActivity> player = Robolectric.buildActivity(AvoPlayActivity.class, play).setup();
        // The player belongs to the application, which is cast to AvoContext; its private mWebView
        // is read by reflection.
        AvoPlayer avo = ((AvoContext) activity.getApplication()).getAvoPlayer();
        WebView page = (WebView) ReflectionHelpers.getField(avo, "mWebView");
        assertEquals(StandIn.url() + "/customer/app-android/bridge-android.html", Shadows.shadowOf(page).getLastLoadedUrl());
        // The bridge is the JavaScript interface registered on that WebView; send() feeds it
        // messages as if they came from the page.
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) Shadows.shadowOf(page).getJavascriptInterface("_WebViewJavascriptBridge");
        // The film source is given first; the ad that follows must play before it, and the player
        // is in pre-roll state meanwhile.
        send(bridge, "setSrc", "{\"src\":\"http://cdn.example/film-2.mp4\"}");
        send(bridge, "playInstreamAd", "{\"src\":\"http://ads.example/spot.mp4\"}");
        assertEquals("http://ads.example/spot.mp4", Shadows.shadowOf(video(player)).getVideoURIString());
        assertTrue(avo.getPreRollState());
        send(bridge, "setIsAd", "{\"isAd\":false}");
        // Once the ad ends, the film URL gets "_1000000" before ".mp4": film-2.mp4 becomes
        // film-2_1000000.mp4.
        assertEquals("http://cdn.example/film-2_1000000.mp4", Shadows.shadowOf(video(player)).getVideoURIString());
        assertTrue(video(player).isPlaying());

        // the page seeks to 12.5 s; a rotation hands the film on at 12 s
        send(bridge, "seekTo", "{\"targetTime\":12.5}");
        // After seekTo 12.5 s and the time query, the recreated player carries on at 12000 ms, not
        // 12500.
        send(bridge, "getCurrentTime", "{}");
        player.recreate();
        assertEquals("http://cdn.example/film-2_1000000.mp4", Shadows.shadowOf(video(player)).getVideoURIString());
        assertEquals(12000, video(player).getCurrentPosition());
        // Finishing and then running pause, stop and destroy ends the player's lifecycle inside
        // the test.
        player.get().finish();
        player.pause().stop().destroy();
    }

    /** Serves a copy of the sample data with one file replaced; no films from earlier tests. */
    void sampleWith(String name, String json) throws IOException {
        // Copies every regular file under stubs/data into the directory from StandIn.fresh(),
        // keeping relative paths; parent directories are created first because Files.copy does not
        // create them.
        Path sample = Paths.get("stubs/data");
        Path dir = StandIn.fresh().toPath();
        for (Path file : Files.walk(sample).filter(Files::isRegularFile).collect(Collectors.toList())) {
            Files.createDirectories(dir.resolve(sample.relativize(file)).getParent());
            Files.copy(file, dir.resolve(sample.relativize(file).toString()));
        }
        // The given file is put over its copied version, and then the static films and the cache
        // are cleared so the new data is the one loaded.
        StandIn.put(name, json);
        noFilms();
    }

    /** Films of an earlier test stay in a static and the app's cache: none. */
    @Before
    public void noFilms() {
        // Runs before each test and again from sampleWith. It nulls the static film list and
        // stores an empty byte array under "avofilms" in NetzkinoApiManager's private static
        // cacheService, which is read by reflection.
        BaseNetzkinoFragment.films = null;
        ((CacheService) ReflectionHelpers.getStaticField(NetzkinoApiManager.class, "cacheService")).storeBytes("avofilms", new byte[0], 0);
    }

    @Test
    public void aRefusedLocationShowsItsMessage() throws IOException {
        // The location answer says the country is not allowed; the rest of the sample data stays
        // as copied.
        sampleWith("location.json", "{\"country\":\"Austria\",\"coutryCode\":\"AT\",\"city\":\"Wien\",\"allowed\":false}");
        final MainActivity activity = DeezerJobsTest.openTeaser("netzkino");
        final ListView rows = (ListView) activity.findViewById(R.id.avo_canvas);
        StandIn.idleUntil(() -> rows.getAdapter().getCount() == 3);
        // Position 1 is the first film below the title row.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        StandIn.run(500);
        activity.getSupportFragmentManager().findFragmentByTag(Tags.NETZKINO_FILM).getView().findViewById(R.id.thumbnail).performClick();
        // Picks the first quality; the refusal must come before any player starts.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        StandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(Tags.errorDialogTag) != null);
        assertEquals(activity.getString(R.string.error_netzkino_not_allowed), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No intent may be queued, so the player never started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsTheFirstFilmBesideTheListOrNoneForAnEmptyCategory() throws IOException {
        MainActivity activity = DeezerJobsTest.openTeaser("netzkino");
        // On a tablet the content is NetzkinoFragment, and the first film's title shows beside the
        // list without a click.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Tags.contentTag) instanceof NetzkinoFragment);
        final ListView rows = (ListView) activity.findViewById(R.id.avo_canvas);
        StandIn.idleUntil(() -> rows.getAdapter().getCount() == 3);
        TextView title = (TextView) activity.findViewById(R.id.title);
        assertEquals("Der stille See", title.getText().toString());
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        StandIn.run(300);
        assertEquals("Nachtzug", title.getText().toString());
        // Choosing a film on the tablet leaves the list at three rows.
        assertEquals(3, rows.getAdapter().getCount());

        // an empty category: the page without a film, the list with its title row only, also when shown again
        sampleWith("netzkino.json", "[{\"id\":7431,\"slug\":\"filme\",\"title\":\"Filme\",\"post_count\":0,\"posts\":[]}]");
        // Two visits check that the empty result holds when the screen is shown again.
        for (int visit = 0; visit < 2; visit++) {
            activity = DeezerJobsTest.openTeaser("netzkino");
            StandIn.run(1000);
            // The content area stays visible even with no film.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
            assertEquals(1, ((ListView) activity.findViewById(R.id.avo_canvas)).getAdapter().getCount());
        }
    }

    /** A message of the bridge page to the player. */
    static void send(WebViewJavascriptBridge bridge, String action, String args) {
        // The inner {"action","args"} JSON is quoted into a string by JSONObject.quote and sent as
        // data for "avoplayerHandler". For example, seekTo with {"targetTime":12.5} becomes data
        // "{\"action\":\"seekTo\",\"args\":{\"targetTime\":12.5}}". Afterwards 100 ms are run so
        // the player can react.
        bridge._handleMessageFromJs("{\"handlerName\":\"avoplayerHandler\",\"data\":" + JSONObject.quote("{\"action\":\"" + action + "\",\"args\":" + args + "}") + "}");
        StandIn.run(100);
    }

    static VideoView video(ActivityController<AvoPlayActivity> player) {
        // Looks the view up on each call, because after recreate() player.get() returns a new
        // activity with a new VideoView as the container's first child.
        return (VideoView) ((ViewGroup) player.get().findViewById(R.id.avo_video_surface_container)).getChildAt(0);
    }
}
