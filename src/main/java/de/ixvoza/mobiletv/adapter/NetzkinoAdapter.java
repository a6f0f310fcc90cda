/*
 * Lists Netzkino rows kept in RenderableAdapter's renderableList; rows appear in the order addItem
 * was called, and each row draws itself and reports its own view type and clickability.
 */
package de.ixvoza.mobiletv.adapter;

import de.ixvoza.mobiletv.interfaces.NetzkinoRenderable;

/**
 * Netzkino list: a title row followed by film rows.
 */
public class NetzkinoAdapter extends RenderableAdapter<NetzkinoRenderable> {

    public void addItem(NetzkinoRenderable item) {
        renderableList.add(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every row's getViewType must return an ordinal below this count, or ListView cannot
        // recycle the row.
        return NetzkinoRenderable.ViewTypes.values().length;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, so rows reporting false, such
        // as NetzkinoTitleRenderable, are not clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
}
