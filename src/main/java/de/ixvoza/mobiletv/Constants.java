/*
 * Holds the app's preference keys, flags, brand strings and team codes as interface fields, which
 * Java makes public, static and final, so any class reads them as Constants.x or by implementing
 * the interface. The second group of keys reuses strings from the first, so both names address one
 * stored preference.
 */
package de.ixvoza.mobiletv;

import java.util.Arrays;
import java.util.Collection;

/**
 * App-wide keys and settings. The credentials are placeholders: the servers they were made for
 * are not reached from here.
 */
public interface Constants {

    // preference keys
    String currentLeagueKey = "currentLeague";
    String competitionIdKey = "competitionId";
    String competition2IdKey = "competition2Id";
    String seasonIdKey = "seasonId";
    String season2IdKey = "season2Id";
    String currentMatchDayKey = "currentMatchDay";
    String currentMatchDay2Key = "currentMatchDay2";
    String bl2ConfChannelIdKey = "bl2ConfChannelId";
    String selectedHomePagePosKey = "selectedHomePagePos";
    /**
     * ConstantsUtil.getAuthMsisdn reads the entry stored under this key and gets an empty string
     * when it is unset.
     */
    String authMsisdnKey = "authMsisdn";
    String authSecretKey = "authSecret";
    String authTimestampKey = "authTimestamp";
    String uniqueIdKey = "uniqueId";
    String smsAuthMsisdnKey = "smsAuthMsisdn";
    String smsAuthInProgressKey = "smsAuthInProgress";
    String qualityKey = "quality";
    String purchaseEndSkyKey = "purchaseEndSky";
    String purchaseEndMobileTvKey = "purchaseEndMobileTv";
    String purchaseEnd7TvKey = "purchaseEnd7Tv";
    String purchasePriceKey = "purchasePrice";
    String optOutMessageKey = "optOutMessage";
    String configHasSimCardKey = "configHasSimCard";
    String configMsisdnKey = "configMsisdn";
    String configLocationKey = "configLocation";
    String configOperatorAllowedKey = "configOperatorAllowed";
    String configHasWifiKey = "configHasWifi";
    String configHasMobileNetworkKey = "configHasMobileNetwork";
    String playerFullscreenKey = "playerFullscreen";
    String sky12MKey = "sky12M";
    String arubaKey = "aruba";
    String isVodafoneUserKey = "isVodafoneUser";
    String lastValidSubscriptionKey = "lastValidSubscription";

    // the same keys under the names other readers use
    String KEY_SELECTED_LEAGUE = currentLeagueKey;
    /**
     * Each alias is defined from its counterpart and holds the very same string, e.g.
     * KEY_LEAGUE_ID is "competitionId", so changing the value of the first-group key moves both.
     */
    String KEY_LEAGUE_ID = competitionIdKey;
    String KEY_SECOND_LEAGUE_ID = competition2IdKey;
    String KEY_SEASON_ID = seasonIdKey;
    String KEY_SECOND_SEASON_ID = season2IdKey;
    String SKY_PROMO_PREF = sky12MKey;

    /**
     * When true, StreamingClientController skips the device-limit check.
     */
    boolean isProductionBuild = false;
    /**
     * These flags are compile-time constants, so javac copies their values into the classes that
     * read them; a change takes effect only once those classes are compiled again.
     */
    boolean isLargeScreen = false;
    boolean isTablet = false;
    boolean LOAD_ALL_SHOWS = false;

    String appTitle = "mobiletv";
    String brandName = "brand";
    String appName = "mobiletv";
    /**
     * A constant expression built from the two fields above: "brand" + ":" + "mobiletv" gives
     * "brand:mobiletv".
     */
    String brandAppPrefix = brandName + ":" + appName;

    /**
     * final fixes only the array reference; its 18 three-letter entries can still be overwritten
     * by any code that reads the field.
     */
    String[] bundesligaTeamCodes = new String[]{"BVB", "BSC", "KOE", "FCI", "BMG", "HSV", "SGE", "FCB", "FCA",
            "S04", "TSG", "SCF", "BRE", "B04", "M05", "D98", "WOB", "RBL"};

    /**
     * Purchase status codes that ErrorUtils has a message for.
     */
    Collection<Integer> highlightLeagueIds = Arrays.asList(155, 300, 301, 306, 308, 351, 353);
}
