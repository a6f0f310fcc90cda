package netm.de.teaserview.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two-way list under the teaser view's own name; the widget is org.lucasr.twowayview's.
 */
public class TwoWayView extends org.lucasr.twowayview.TwoWayView {

    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
