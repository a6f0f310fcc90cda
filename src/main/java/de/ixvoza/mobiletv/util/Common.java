package de.ixvoza.mobiletv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import de.ixvoza.mobiletv.BaseApplication;

import java.util.concurrent.TimeUnit;

public class Common {

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 *
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @return A float value to represent px equivalent to dp depending on
	 *         device density
	 */
	public static float dpToPx(float dp) {
		// Reads the application's resources, so BaseApplication.instance must be set before this
		// is called.
		DisplayMetrics metrics = BaseApplication.instance.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * Formats a seconds value as a mm:ss formatted time.
	 */
	public static String formatSeconds(long seconds) {
		// Minutes are not capped at 59: 125 gives "02:05" and 3725 gives "62:05".
		return String.format("%02d:%02d",
				TimeUnit.SECONDS.toMinutes(seconds),
				TimeUnit.SECONDS.toSeconds(seconds) -
						TimeUnit.MINUTES.toSeconds(
								TimeUnit.SECONDS.toMinutes(seconds)));
	}

	/**
	 * Formats a milliseconds value as a mm:ss formatted time.
	 */
	public static String formatMillis(long millis) {
		// Leftover milliseconds are dropped: 65500 gives "01:05".
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
						TimeUnit.MINUTES.toSeconds(
								TimeUnit.MILLISECONDS.toMinutes(millis)));
	}

	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) BaseApplication.instance.getApplicationContext()
			.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;

	}

	public static void openUrl (Activity activity, String urlString) {
		Uri urlUri = Uri.parse(urlString);
		Intent intentUrl = new Intent(Intent.ACTION_VIEW, urlUri);
		// When no app can handle the URI nothing happens, which avoids ActivityNotFoundException
		// from startActivity.
		if (intentUrl.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intentUrl);
		}
	}

	public static int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// Returns 0 when the theme does not define actionBarSize.
		if (BaseApplication.instance.getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, BaseApplication.instance.getApplicationContext().getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	public static int getStatusBarHeight() {
		int statusBarHeight = 0;
		// Looks up the platform dimension by name; if it is not found the id is 0 and the height
		// stays 0.
		int resourceId = BaseApplication.instance.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = BaseApplication.instance.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	/**
	 * The space the app's own action bar takes at the top: status bar plus action bar.
	 */
	public static int getHeaderHeight() {
		return getStatusBarHeight() + getActionBarHeight();
	}

}
