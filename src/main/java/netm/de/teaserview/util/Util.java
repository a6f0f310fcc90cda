/*
 * Lazily created shared helper that decides whether the device counts as a tablet.
 */
package netm.de.teaserview.util;

import android.content.Context;
import android.content.res.Configuration;

public class Util {

    private static Util instance = null;

    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }
        return instance;
    }

    public boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so LARGE (3) and XLARGE (4) count as tablet
        // while NORMAL (2) does not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
