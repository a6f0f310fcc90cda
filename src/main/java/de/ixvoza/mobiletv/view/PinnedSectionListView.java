package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pinned-section list under the app's own name; the widget is de.halfbit's pinned-section-listview.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    /**
     * An adapter whose item view types can be pinned as section headers.
     */
    public interface PinnedSectionListAdapter extends de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter {
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
