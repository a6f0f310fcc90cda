/*
 * Computes screen, content and video player sizes in pixels from the display, the window and
 * dimension resources, and converts between dp and px. Content height, remaining width and the
 * three player sizes are computed once and then held in static fields. Later calls return the
 * first result even after rotation or from another activity. getRemainingWidth builds on
 * getPlayerSize, which builds on getContentHeight, so the activity passed on the first call
 * decides all of them. The aspect-ratio check picks which player bar dimension getPlayerSize
 * subtracts.
 */
package de.ixvoza.mobiletv.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

/**
 * Provides utility helpers for working with dimensions.
 */
@SuppressWarnings("deprecation")
public final class DimensionUtils {

	/**
	 * 16/9, its inverse 9/16, and 4/3 below, as floats.
	 */
	private static final float NOMINAL_ASPECT_RATIO_16X9 = 1.7777778F;
	private static final float NOMINAL_ASPECT_RATIO_16X9_INV = 0.5625F;
	private static final float NOMINAL_ASPECT_RATIO_43 = 1.3333334F;

	/**
	 * Zero or null means not yet computed; a genuine result of zero would be recomputed on each
	 * call.
	 */
	private static int cachedContentWidth;
	private static int cachedContentHeight;
	private static Point cachedPlayerSize;
	private static Point cachedPlayerSizeCompact;
	private static Point cachedSmallPlayerSize;

	/**
	 * Returns the height of the content area, ie. the screen height minus
	 * the status and title bar.
	 */
	public static int getContentHeight(Activity context) {
		// Needs a laid-out window. The status bar height is the top of the visible frame, and the
		// title bar is the gap from there to the content view's top, so the result is the display
		// height minus everything above the content view. Before layout the content top is 0, the
		// two terms cancel, and the full display height gets cached.
		if (cachedContentHeight == 0) {
			Rect rect = new Rect();
			Window window = context.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			int statusBarHeight = rect.top;
			int contentViewTop =
					window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
			int titleBarHeight= contentViewTop - statusBarHeight;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			cachedContentHeight = displayMetrics.heightPixels - (statusBarHeight + titleBarHeight);

		}

		return cachedContentHeight;
	}

	public static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	public static int getScreenWidth(Context context) {
		Point size = new Point();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getSize(size);

		return size.x;
	}

	public static int getScreenHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	public static int getScreenHeight(Context context) {
		Point size = new Point();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getSize(size);

		return size.y;
	}

	/**
	 * Starts from the content height and subtracts the action bar, three swipe-tab heights and one
	 * player bar sized by aspect ratio. What remains is the player height, and the width follows
	 * at 16:9; 1000 px left gives 1777 x 1000.
	 */
	public static Point getPlayerSize(Activity activity) {
		if (cachedPlayerSize == null) {
			int remainingHeight = getContentHeight(activity);
			Resources res = BaseApplication.instance.getResources();

			// actionBar height
			TypedValue tv = new TypedValue();
			if (BaseApplication.instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				remainingHeight -= TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
			}

			// swipe tabs height
			remainingHeight -= (res.getDimensionPixelSize(R.dimen.swipe_tabs_height) * 3);
			// top & bottom action bars height - depending on screen aspect ratio
			remainingHeight -= res.getDimensionPixelSize(DimensionUtils.isStandardAspectRatio() ? R.dimen.top_player_bar_height : R.dimen.top_player_bar_height_extra_high_screen);
			cachedPlayerSize = new Point((int) (remainingHeight * NOMINAL_ASPECT_RATIO_16X9), remainingHeight);
		}

		return cachedPlayerSize;
	}

	/**
	 * Subtracts the action bar height twice and always uses the standard player bar. It has its
	 * own cache, separate from getPlayerSize.
	 */
	public static Point getPlayerSizeCompact(Activity activity) {
		if(cachedPlayerSizeCompact == null) {
			int remainingHeight = getContentHeight(activity);
			Resources res = BaseApplication.instance.getResources();
			// actionBar height
			TypedValue tv = new TypedValue();
			if (BaseApplication.instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				remainingHeight -= TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
				remainingHeight -= TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
			}
			// swipe tabs height
			remainingHeight -= (res.getDimensionPixelSize(R.dimen.swipe_tabs_height) * 3);
			// top & bottom action bars height
			remainingHeight -= res.getDimensionPixelSize(R.dimen.top_player_bar_height);
			cachedPlayerSizeCompact = new Point((int) (remainingHeight * NOMINAL_ASPECT_RATIO_16X9), remainingHeight);
		}

		return cachedPlayerSizeCompact;
	}

	/**
	 * Full screen width with a 9/16 height; 1080 px wide gives 1080 * 0.5625 = 607.5, truncated to
	 * 607.
	 */
	public static Point getSmallPlayerSize(Activity activity) {

		if (cachedSmallPlayerSize == null) {
			int width = getScreenWidth(activity);
			cachedSmallPlayerSize = new Point(width, (int) (width * NOMINAL_ASPECT_RATIO_16X9_INV));
		}

		return cachedSmallPlayerSize;
	}

	/**
	 * What is left beside the player: display width from the application resources minus three
	 * swipe-tab heights minus the player width. The first call also fills the player and
	 * content-height caches.
	 */
	public static int getRemainingWidth(Activity activity) {
		if (cachedContentWidth == 0) {
			Resources res = BaseApplication.instance.getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			cachedContentWidth = metrics.widthPixels;
			cachedContentWidth -= res.getDimensionPixelSize(R.dimen.swipe_tabs_height) * 3;
			cachedContentWidth -= getPlayerSize(activity).x;
		}

		return cachedContentWidth;
	}

	public static boolean isTablet() {
		// True when the smallest screen width in the current configuration is at least 600 dp.
		return BaseApplication.instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * Finds whether the display ratio lies nearest 16:9, 9:16 or 4:3; 16:9 either way round counts
	 * as standard. A 2160 x 1080 ratio of 2.0 is 0.22 from 16:9, so the result is true. A 2048 x
	 * 1536 ratio of 1.333 hits 4:3, so the result is false. A 1536 x 2048 ratio of 0.75 is nearest
	 * 9:16, so the result is true.
	 */
	public static boolean isStandardAspectRatio() {
		WindowManager wm = (WindowManager) BaseApplication.instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		float screenRatio = (float) size.x / size.y;
		float distTo169 = Math.abs(NOMINAL_ASPECT_RATIO_16X9 - screenRatio);
		float distTo916 = Math.abs(NOMINAL_ASPECT_RATIO_16X9_INV - screenRatio);
		float distTo43 = Math.abs(NOMINAL_ASPECT_RATIO_43 - screenRatio);
		float minDist = Math.min(distTo169, Math.min(distTo916, distTo43));
		return (minDist == distTo169) || (minDist == distTo916);
	}

	/**
	 * Divides by densityDpi / 160; at 480 dpi, 300 px becomes 100 dp.
	 */
	public static float pxToDp(int px) {
		DisplayMetrics displayMetrics = BaseApplication.instance.getApplicationContext().getResources().getDisplayMetrics();
		return px / (displayMetrics.densityDpi / 160f);
	}

	/**
	 * Reads the system display metrics, unlike pxToDp, and truncates: 10 dp at density 2.625 gives
	 * 26 px.
	 */
	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		return (int) (dp * displayMetrics.density);
	}
}
