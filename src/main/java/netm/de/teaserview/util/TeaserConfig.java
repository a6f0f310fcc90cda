/*
 * Holds one shared set of teaser view settings, created lazily on the first getInstance call and
 * returned to every later caller. Fields start with built-in defaults. loadAttributes overwrites
 * every field except label from a layout's TeaserView attributes, falling back to dimension
 * resources or the device size class when an attribute is absent. getLabel turns a null label into
 * an empty string.
 */
package netm.de.teaserview.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import de.ixvoza.mobiletv.ConstantsUtil;

import netm.de.teaserview.R;

public class TeaserConfig {

    private static TeaserConfig instance = null;
    public String label;
    public boolean scrollable = false;
    public Mode mode = Mode.PHONE;
    public int cellMargin = 5;
    public String apiUrl;
    public String appId;
    public String userName;
    public String password;
    public int scrollStep = 3;

    public static TeaserConfig getInstance() {
        if (instance == null) {
            instance = new TeaserConfig();
        }
        return instance;
    }

    public void loadAttributes(Context context, AttributeSet attributeSet) {

        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.TeaserView, 0, 0);

        // Without the attribute, scrollable becomes true, unlike the field's false default before
        // loading.
        scrollable = attributes.getBoolean(R.styleable.TeaserView_scrollable, true);
        // Mode codes equal enum ordinals, so the stored int indexes values() directly; when the
        // attribute is missing, large screens pick TABLET and others PHONE.
        mode = Mode.values()[attributes.getInt(R.styleable.TeaserView_mode, Util.getInstance().isTablet(context) ? Mode.TABLET.getCode() : Mode.PHONE.getCode())];
        cellMargin = attributes.getDimensionPixelSize(R.styleable.TeaserView_cellMargin, context.getResources().getDimensionPixelSize(R.dimen.cell_margin));
        apiUrl = ConstantsUtil.onServer(attributes.getString(R.styleable.TeaserView_apiUrl));
        appId = attributes.getString(R.styleable.TeaserView_appId);
        userName = attributes.getString(R.styleable.TeaserView_userName);
        password = attributes.getString(R.styleable.TeaserView_password);
        scrollStep = attributes.getDimensionPixelSize(R.styleable.TeaserView_scrollStep, context.getResources().getDimensionPixelSize(R.dimen.scroll_step));

        // The TypedArray must be recycled after the reads, so no attribute can be read past this
        // point.
        attributes.recycle();
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

}
