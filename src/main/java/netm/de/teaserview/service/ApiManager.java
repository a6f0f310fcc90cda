/*
 * Fetches the teaser screen from the remote api and fills two lists the caller supplies:
 * positioned teasers and sorted recommendations. The constructor sets shared static header fields
 * from resources and TeaserConfig. fetchTeasers then either copies a recent cache through
 * CacheManager or sends a GET with those headers. parseResponse converts the JSON, requests each
 * teaser image for its size, sorts both lists and writes them back to the cache.
 * PreferencesManager must be initialized first, because the cache age and user agent are read from
 * it.
 */
package netm.de.teaserview.service;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import netm.de.teaserview.R;
import netm.de.teaserview.model.Recommendation;
import netm.de.teaserview.model.Teaser;
import netm.de.teaserview.util.Log;
import netm.de.teaserview.util.TeaserComparator;
import netm.de.teaserview.util.TeaserConfig;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Communicate with the remote teaser api.
 */
public class ApiManager {
  /**
   * These fields are static, so each new ApiManager overwrites them for every instance;
   * initHeaders sets them before any request is built.
   */
  private static String acceptHeaderName;
  private static String apiVersionHeaderName;
  private static String appIdHeaderName;
  private static String forwardedHostHeaderName;
  private static String forwardedServerHeaderName;
  private static String subscriberIdHeaderName;
  private static String nonSubscriberHeaderName;
  private static String acceptHeaderValue;
  private static String apiVersionHeaderValue;
  private static String forwardedHostHeaderValue;
  private static String forwardedServerHeaderValue;
  private static Header authHeader;
  /**
   * This is the connect timeout only: 20 seconds, or 20000 ms. It does not limit reading the
   * response.
   */
  private static final int timeoutMillis = (int) TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);

  private Context context;

  public ApiManager(Context context) {
    this.context = context;
    initHeaders();
  }

  private void initHeaders() {
    acceptHeaderName = context.getString(R.string.HeaderKey_Accept);
    apiVersionHeaderName = context.getString(R.string.HeaderKey_ApiVersion);
    appIdHeaderName = context.getString(R.string.HeaderKey_AppId);
    forwardedHostHeaderName = context.getString(R.string.HeaderKey_ForwardedHost);
    forwardedServerHeaderName = context.getString(R.string.HeaderKey_ForwardedServer);
    subscriberIdHeaderName = context.getString(R.string.HeaderKey_SubscriberId);
    nonSubscriberHeaderName = "X-Non-Vodafone";
    acceptHeaderValue = context.getString(R.string.HeaderValue_Accept);
    apiVersionHeaderValue = context.getString(R.string.HeaderValue_ApiVersion);
    forwardedHostHeaderValue = context.getString(R.string.HeaderValue_ForwardedHost);
    forwardedServerHeaderValue = context.getString(R.string.HeaderValue_ForwardedServer);
    // The Basic credentials are encoded once as ISO-8859-1. The false flag makes this a normal
    // Authorization header, not a proxy one.
    authHeader = BasicScheme.authenticate(new UsernamePasswordCredentials(TeaserConfig.getInstance().userName, TeaserConfig.getInstance().password), "ISO-8859-1", false);
  }

  /**
   * Loads teaser and recommendation data, from the cache if it is recent enough, otherwise from the api.
   * 
   * @param screenWidth
   *          The screen width sent to the api
   * @param teasers
   *          Receives the loaded teasers
   * @param recommendations
   *          Receives the loaded recommendations
   * @param forceRefresh
   *          Skip the cache and always request the api
   * @return true on success, false on failure, null after a forced refresh
   */
  public Boolean fetchTeasers(int screenWidth, List<Teaser> teasers, List<Recommendation> recommendations, boolean forceRefresh) {

    // cached data younger than 20 minutes is used unless a refresh is forced
    if (!forceRefresh && new Date().getTime() - PreferencesManager.getInstance().getLong("PREF_CACHE_LAST_UPDATE_MILLIS", 0L) < 1200000L) {
      List<Teaser> cacheTeasers = CacheManager.getInstance().loadTeasers(context);
      List<Recommendation> cacheRecommendations = CacheManager.getInstance().loadRecommendations(context);

      // Both cache files must load. If either is null, the code falls through to the network and
      // leaves the caller's lists untouched.
      if (cacheTeasers != null && cacheRecommendations != null) {
        teasers.addAll(cacheTeasers);
        recommendations.addAll(cacheRecommendations);
        Log.log("Set from cache");
        return true;
      }
    }

    try {
      String url = TeaserConfig.getInstance().apiUrl + "/teaserscreen?screen_width=" + screenWidth;
      HttpGet get = new HttpGet(URI.create(url));
      addRequestHeaders(get);

      HttpParams httpParams = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
      HttpClient client = new DefaultHttpClient(httpParams);
      String inputString;
      try {
        HttpResponse response = client.execute(get);
        inputString = EntityUtils.toString(response.getEntity(), "UTF-8");
      } finally {
        // The shutdown sits in finally, so the connection is released whether execute or reading
        // the body fails.
        client.getConnectionManager().shutdown();
      }

      return parseResponse(inputString, teasers, recommendations, forceRefresh);
    } catch (Exception e) {
      // Any request, JSON or missing-field error ends as false. If parsing had already cleared the
      // lists, they may hold a partial result.
      return false;
    }
  }

  private void addRequestHeaders(HttpRequestBase request) {
    request.addHeader(acceptHeaderName, acceptHeaderValue);
    request.addHeader(apiVersionHeaderName, apiVersionHeaderValue);
    request.addHeader(appIdHeaderName, TeaserConfig.getInstance().appId);

    String userAgent = PreferencesManager.getInstance().getString("PREF_USER_AGENT", "");
    // A stored user agent is used when present. A missing or empty preference falls back to the
    // fixed resource value.
    request.addHeader("User-Agent", TextUtils.isEmpty(userAgent) ? context.getString(R.string.HeaderValue_UserAgentFix) : userAgent);

    request.addHeader(authHeader);
    request.addHeader(forwardedHostHeaderName, forwardedHostHeaderValue);
    request.addHeader(forwardedServerHeaderName, forwardedServerHeaderValue);

    // Exactly one of the two headers is sent: the subscriber id when a label is set, otherwise the
    // non-subscriber header with an empty value.
    if (TextUtils.isEmpty(TeaserConfig.getInstance().getLabel())) {
      request.addHeader(nonSubscriberHeaderName, "");
    } else {
      request.addHeader(subscriberIdHeaderName, TeaserConfig.getInstance().getLabel());
    }
  }

  private Boolean parseResponse(String input, List<Teaser> teaserReference, List<Recommendation> recommendations, boolean forceRefresh) throws Exception {
    Log.log("json: " + input);
    // Only the first element of the top-level array is read; its items array supplies every entry.
    JSONArray teasersArray = new JSONArray(input);
    JSONObject teaserScreenObject = teasersArray.getJSONObject(0);

    // The lists are cleared only after the array and its first object parse, so input that fails
    // before this point leaves the caller's data as it was.
    teaserReference.clear();
    recommendations.clear();

    JSONArray itemsArray = teaserScreenObject.getJSONArray("items");
    JSONObject itemObject;
    JSONObject layoutObject;

    for (int i = 0; i < itemsArray.length(); i++) {
      itemObject = itemsArray.getJSONObject(i);
      layoutObject = itemObject.getJSONObject("layout");

      // Only ungrouped items become teasers. A JSON null reads back as the text "null", so that
      // counts as ungrouped. Every item also becomes a recommendation.
      if (TextUtils.isEmpty(itemObject.getString("group")) || itemObject.getString("group").equals("null")) {
        Teaser item = new Teaser();
        item.row = parseRowIndex(layoutObject.getString("verticalPosition"));
        item.column = parseColumnIndex(layoutObject.getString("horizontalPosition"));
        item.imageUrl = itemObject.getString("imageUrl");
        item.linkLocation = itemObject.getString("linkLocation");
        item.width = layoutObject.getInt("width");

        // fall back to the layout height when the image dimensions can't be read
        if (!fillImageDimensions(item)) {
          item.height = layoutObject.getInt("height");
          item.imageWidth = 0;
        }

        teaserReference.add(item);
      }

      Recommendation recommendation = new Recommendation();
      // index keeps the item's position in the response, because the list is re-sorted by order
      // below.
      recommendation.index = i;
      recommendation.iconUrl = itemObject.isNull("iconUrl") ? "" : itemObject.getString("iconUrl");
      recommendation.title = itemObject.getString("title");
      recommendation.linkLocation = itemObject.getString("linkLocation");
      // A null order becomes 100, which places the item after any item with a smaller order.
      recommendation.order = itemObject.isNull("order") ? 100 : itemObject.getInt("order");
      recommendation.group = itemObject.getString("group");
      recommendation.description = itemObject.getString("description");

      // Any other linkType leaves type null.
      String linkType = itemObject.getString("linkType");
      if (linkType.equals("url")) {
        recommendation.type = Recommendation.Type.BROWSER;
      } else if (linkType.equals("in-app-url")) {
        recommendation.type = Recommendation.Type.WEBVIEW;
      } else if (linkType.equals("start-channel")) {
        recommendation.type = Recommendation.Type.START_CHANNEL;
      } else if (linkType.equals("in-app-section")) {
        recommendation.type = Recommendation.Type.IN_APP_NAV;
      }

      recommendations.add(recommendation);
    }

    Collections.sort(teaserReference, TeaserComparator.combine(TeaserComparator.ROW_SORT, TeaserComparator.COLUMN_SORT));
    // Collections.sort is stable, so two items with the default order 100 keep their index order.
    Collections.sort(recommendations, recommendationComparator);

    // saveTeasers also stamps the cache time that fetchTeasers checks.
    CacheManager.getInstance().saveTeasers(context, teaserReference);
    CacheManager.getInstance().saveRecommendations(context, recommendations);

    // Null is returned only here, so null always means a successful forced refresh, never a
    // failure.
    return forceRefresh ? null : true;
  }

  /**
   * Comparing explicitly, rather than subtracting, cannot overflow for extreme order values.
   */
  Comparator<Recommendation> recommendationComparator = new Comparator<Recommendation>() {
    @Override
    public int compare(Recommendation lhs, Recommendation rhs) {
      return compareByOrder(lhs, rhs);
    }

    public int compareByOrder(Recommendation lhs, Recommendation rhs) {
      if (lhs.order < rhs.order) {
        return -1;
      }
      if (lhs.order > rhs.order) {
        return 1;
      }
      return 0;
    }
  };

  /**
   * Only the last character is read, so a value ending in "2" gives row 2. A non-digit or empty
   * value throws, and fetchTeasers reports that as false.
   */
  private int parseRowIndex(String verticalPosition) {
    return Integer.valueOf(verticalPosition.substring(verticalPosition.length() - 1, verticalPosition.length()));
  }

  /**
   * Any value other than LEFT, MIDDLE or RIGHT, including a different letter case, falls back to
   * column 0.
   */
  private int parseColumnIndex(String horizontalPosition) {
    if (horizontalPosition.equals("LEFT")) {
      return 0;
    } else if (horizontalPosition.equals("MIDDLE")) {
      return 1;
    } else if (horizontalPosition.equals("RIGHT")) {
      return 2;
    }

    return 0;
  }

  /**
   * Try to read the image dimensions of the teaser-object
   * 
   * @param teaser
   *          The teaser whose image is read
   * @return true if the dimensions were read
   */
  private boolean fillImageDimensions(Teaser teaser) {
    // Each ungrouped item costs one extra network request during parsing.
    HttpURLConnection connection = null;
    InputStream in = null;
    try {
      connection = (HttpURLConnection) new URL(teaser.imageUrl).openConnection();
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // Decoding only the bounds reads the image header without allocating pixels.
      options.inJustDecodeBounds = true;
      in = connection.getInputStream();
      BitmapFactory.decodeStream(in, null, options);

      // BitmapFactory leaves the bounds at -1 when it cannot decode the stream, so a negative
      // value means no size was read.
      if (options.outWidth < 0 || options.outHeight < 0) {
        return false;
      }
      teaser.imageWidth = options.outWidth;
      // On success, the image height replaces the layout height; width stays the layout width.
      teaser.height = options.outHeight;

      return true;
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }

    // This is reached after any caught exception or OutOfMemoryError. The finally block has
    // already closed the stream and disconnected.
    return false;
  }
}
