/*
 * Static helpers around the UUID identification service and the phone's telephony state. Each
 * identification method passes UUIDService the application context, the fixed library user agent,
 * the configured app id and the brand and app names. The TAN calls add a uuid. getUserAgent
 * separately obtains the real WebView user agent once: it creates a WebView on the main thread
 * while the calling thread waits, then caches the result in a static field.
 */
package de.ixvoza.mobiletv.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalmeto.modules.uuid.IdentificationData;
import com.zalmeto.modules.uuid.UUIDService;
import com.google.common.base.Strings;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.ConstantsUtil;

import java.util.concurrent.CountDownLatch;

public abstract class UUIDUtils
{
    /**
     * Cache for getUserAgent. It is null until the first call finishes and is never reset
     * afterwards.
     */
    private static String userAgent;

    public static boolean hasIdentification()
    {
        // Returns the result of UUIDService.isSimStateUnknown unchanged.
        return UUIDService.isSimStateUnknown(BaseApplication.instance);
    }

    public static IdentificationData createIdentificationData()
    {
        String userAgent = getLibraryUserAgent();
        return (UUIDService.identify(	BaseApplication.instance,
                		userAgent,
                		ConstantsUtil.getConfiguredAppId(),
                		Constants.brandName,
                		Constants.appName));

    }

    /**
     * Takes the same arguments as createIdentificationData plus the uuid and passes them to
     * fetchMsisdnForTan.
     */
    public static IdentificationData createIdentificationDataFor(final String uuid)
    {
		String UA = getLibraryUserAgent();
		return UUIDService.fetchMsisdnForTan( BaseApplication.instance, UA, ConstantsUtil.getConfiguredAppId(), Constants.brandName, Constants.appName, uuid);
    }

    public static int getIdentificationStatus(final String uuid)
    {
        String UA = getLibraryUserAgent();
        // The int comes straight from UUIDService.requestTan.
        return (UUIDService.requestTan( BaseApplication.instance, UA, ConstantsUtil.getConfiguredAppId(), Constants.brandName, Constants.appName, uuid));
    }

    public static boolean isSimReady()
    {
        final TelephonyManager tm = (TelephonyManager) TelephonyManager.class.cast(BaseApplication.instance.getSystemService(Context.TELEPHONY_SERVICE));
        // Only SIM_STATE_READY yields true. Absent, network locked, PIN or PUK required, unknown
        // and any other state yield false.
        switch (tm.getSimState())
        {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return false;
            case TelephonyManager.SIM_STATE_READY:
                return true;
            case TelephonyManager.SIM_STATE_UNKNOWN:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            default:
                return false;
        }
    }

    public static boolean isRoaming()
    {
        final TelephonyManager phony = (TelephonyManager) TelephonyManager.class.cast(BaseApplication.instance.getSystemService(Context.TELEPHONY_SERVICE));

        return phony.isNetworkRoaming();

    }

    /**
     * Static userAgent content for the additional libraries.
     */
    public static synchronized String getLibraryUserAgent()
    {
        // Returns the same fixed string on every call, unlike getUserAgent, which asks a WebView.
        return "Mozilla/5.0 (Linux; U; Android; de-de; Android UUID Library)";
    }
    
    public static synchronized  String getUserAgent()
    {
        // Because the method is synchronized on the class, concurrent first callers wait here
        // rather than each creating a WebView.
        if ( userAgent == null )
        {
                // The latch blocks this thread until the posted runnable has run. The one-element
                // array carries the settings out of the runnable.
                final CountDownLatch latch = new CountDownLatch( 1 );
                final WebSettings[] settings = new WebSettings[ 1 ];
                
                // the WebView has to be created on the main thread
                BaseApplication.mainHandler.post( new Runnable() 
                {
                        @Override
                        public void run() {
                                try {
                                        WebView webView = new WebView( BaseApplication.instance );
                                        settings[ 0 ] = webView.getSettings();
                                        
                                } catch ( RuntimeException ignored ) {
                                } 
                                // Counted down outside the try, so a RuntimeException from the
                                // WebView constructor still releases the waiting thread.
                                latch.countDown();
                        }
                } );
                
                try {
                        // An interrupt ends the wait early, and settings may then still be null.
                        latch.await();
                } catch (Exception e1) {
                }

                if ( settings[ 0 ] != null )
                {
                        userAgent = settings[ 0 ].getUserAgentString();
                }
                // Covers a failed WebView creation or an empty agent string, so the method never
                // returns null.
                if (Strings.isNullOrEmpty( userAgent ) )
                {
                        userAgent = "Mozilla/5.0 (Linux; U; Android 3.0; de-de; tablet fallback user agent)";
                }
        }
        
        return userAgent;
    }
}
