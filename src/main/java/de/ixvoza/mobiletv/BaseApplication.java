package de.ixvoza.mobiletv;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.parse.Parse;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.Picasso;

import dagger.ObjectGraph;

import de.ixvoza.mobiletv.api.DeezerLoginManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.db.DatabaseHelper;
import de.ixvoza.mobiletv.di.module.ModulesProvider;
import de.ixvoza.mobiletv.model.ConcurrentMatches;

import net.norvezo.avo.avoandroid.main.AvoContext;
import netm.de.teaserview.util.TeaserConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

/**
 * Sets up what the whole app shares, once per process, and holds it in static fields.
 */
public class BaseApplication extends AvoContext {

    public static BaseApplication instance;
    public static BaseApplication context;

    /**
     * One bus. Events posted off the main thread are handed to the main thread, where the
     * subscribers (views, fragments) run.
     */
    public static Bus eventBus;
    public static Bus bus;

    public static Picasso picassoInstance;
    public static Picasso picasso;

    public static Typeface robotoRegularTypeface;
    public static Typeface robotoBoldTypeface;
    public static Typeface robotoLightTypeface;
    public static Typeface robotoMediumTypeface;
    public static Typeface defaultTypeface;
    public static Typeface titleTypeface;
    public static Typeface textTypeface;
    public static Typeface emphasisTypeface;
    public static Typeface bodyTypeface;
    public static Typeface currentMatchDayTitleStyle;
    public static Typeface otherMatchDayTitleStyle;

    public static Handler mainHandler;
    public static Handler handler;
    public static ExecutorService executor;

    public static ObjectGraph objectGraph;
    public static ObjectGraph services;

    public static boolean offlineMode;
    public static boolean debugMode;
    public static String userAgent;
    public static boolean analyticsEnabled;
    public static boolean sdkInitialized;
    public static boolean nightMode;
    public static boolean allowRotation;
    public static boolean hdmiConnected;

    private static boolean hdmiActive;
    private static boolean screenCastActive;
    private static boolean castingActive;

    /**
     * The matches running now. Subscribers get the latest value, null until the first one is
     * posted.
     */
    public static Subject<ConcurrentMatches, ConcurrentMatches> concurrentMatchesSubject;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        mainHandler = new Handler(Looper.getMainLooper());
        handler = mainHandler;
        executor = Executors.newCachedThreadPool();
        eventBus = new Bus(ThreadEnforcer.ANY) {
            @Override
            public void post(final Object event) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    super.post(event);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            post(event);
                        }
                    });
                }
            }
        };
        bus = eventBus;
        concurrentMatchesSubject = BehaviorSubject.create((ConcurrentMatches) null);

        PreferencesManager.getInstance().init(this);
        DeezerLoginManager.initialize();
        // The teaser library (recommendations, PlayerFragment) is set up as an inflated TeaserView
        // would set it up; no layout holds one. Its teasers come from this app's backend.
        TeaserConfig.getInstance().apiUrl = ConstantsUtil.getServerUrl();
        TeaserConfig.getInstance().appId = ConstantsUtil.getConfiguredAppId();
        TeaserConfig.getInstance().userName = Constants.brandName;
        TeaserConfig.getInstance().password = Constants.appName;
        netm.de.teaserview.service.PreferencesManager.getInstance().initialize(this);

        objectGraph = ObjectGraph.create(ModulesProvider.createModules(new DatabaseHelper(this)));
        services = objectGraph;

        picassoInstance = Picasso.with(this);
        picasso = picassoInstance;

        robotoRegularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        robotoBoldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        robotoLightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        robotoMediumTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        defaultTypeface = robotoRegularTypeface;
        titleTypeface = robotoMediumTypeface;
        textTypeface = robotoRegularTypeface;
        emphasisTypeface = robotoBoldTypeface;
        bodyTypeface = robotoLightTypeface;
        currentMatchDayTitleStyle = robotoBoldTypeface;
        otherMatchDayTitleStyle = robotoRegularTypeface;

        // No push server is reached; Parse is set up so that ParsePush calls work locally.
        try {
            Parse.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
        } catch (IllegalStateException alreadyInitialized) {
            // Parse keeps its set-up per class loader; a host that creates the Application again
            // in the same one (Robolectric, test after test) finds it in place.
        }
        Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_SANDBOX));
    }

    public static void setHdmiActive(boolean active) {
        hdmiActive = active;
    }

    public static boolean getHdmiActive() {
        return hdmiActive;
    }

    public static void setScreenCastActive(boolean active) {
        screenCastActive = active;
    }

    public static boolean getScreenCastActive() {
        return screenCastActive;
    }

    public static void setCastingActive(boolean active) {
        castingActive = active;
    }

    public static boolean getCastingActive() {
        return castingActive;
    }

    public static AudioManager getAudioManager() {
        return (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
    }
}
