/*
 * Lists the phone programme's EpgRenderable rows, using each row's position as its id, one view
 * type per EpgViewType value, each row's own isEnabled for taps, and TITLE rows as pinned section
 * headers.
 */
package de.ixvoza.mobiletv.adapter;

import de.ixvoza.mobiletv.interfaces.EpgRenderable;
import de.ixvoza.mobiletv.view.PinnedSectionListView;

/**
 * Rows of the phone programme list; TITLE rows stay pinned at the top while scrolling.
 */
public class EPGPhoneAdapter extends RenderableAdapter<EpgRenderable> implements PinnedSectionListView.PinnedSectionListAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return EpgRenderable.EpgViewType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Pinning is matched by ordinal, so only a row whose view type equals TITLE.ordinal()
        // stays on top.
        return EpgRenderable.EpgViewType.TITLE.ordinal() == viewType;
    }
}
