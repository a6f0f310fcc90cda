/*
 * Feeds a pinned-section ListView with rows that render themselves, and title rows stay pinned
 * while the list scrolls. Replacing the items keeps every current non-match row in its existing
 * order and appends the new match rows after them. Headers therefore survive a refresh of the
 * matches.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.interfaces.BundesRenderable;
import de.ixvoza.mobiletv.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class MatchAdapterPhone extends RenderableAdapter<BundesRenderable> implements PinnedSectionListView.PinnedSectionListAdapter {

    @Override
    public void setItems(List<BundesRenderable> items) {
        // For example, the list [title A, match 1, title B, match 2] with new items [match 3]
        // becomes [title A, title B, match 3].
        List<BundesRenderable> mergedItems = new ArrayList<>();

        // Add non-match items
        for(int i = 0; i < renderableList.size(); i++) {
            if(renderableList.get(i).getViewType() != BundesRenderable.BundesViewTypes.MATCH.ordinal()) {
                mergedItems.add(renderableList.get(i));
            }
        }

        // Add new match items
        for(int i = 0; i < items.size(); i++) {
            mergedItems.add(items.get(i));
        }

        // The parent stores this merged list in place of the old one and notifies the view.
        super.setItems(mergedItems);
    }

    /**
     * The position must lie inside the list; the row is swapped in place and the whole list is
     * redrawn.
     */
    public void replaceItem(int position, BundesRenderable newItem) {
        renderableList.remove(position);
        renderableList.add(position, newItem);
        notifyDataSetChanged();
    }

    public void insertItem(int position, BundesRenderable item) {
        renderableList.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public int getViewTypeCount() {
        // Counts one view type per enum constant, so every getViewType value must be an ordinal of
        // that enum for ListView recycling to work.
        return BundesRenderable.BundesViewTypes.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, convertView, parent);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only rows whose view type is the TITLE ordinal are pinned.
        return BundesRenderable.BundesViewTypes.TITLE.ordinal() == viewType;
    }
}
