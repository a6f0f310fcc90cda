/*
 * Serves as the base for list adapters whose items render their own views and report their own
 * view types, so each method only delegates to the item at the given position.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.interfaces.Renderable;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderableAdapter<T extends Renderable> extends android.widget.BaseAdapter {

    /**
     * Starts empty, so the count is 0 before setItems runs; setItems keeps the given list itself,
     * and later changes to that list show after the next notify.
     */
    protected List<T> renderableList = new ArrayList<>();

    public void setItems(List<T> items) {
        renderableList = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getItems() {
        return renderableList;
    }

    @Override
    public int getCount() {
        return renderableList.size();
    }

    @Override
    public T getItem(int position) {
        return renderableList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return renderableList.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return renderableList.get(position).getView(position, convertView, parent);
    }
}
