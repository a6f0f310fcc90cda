/*
 * Spinner adapter that shows each list item as one inflated spinner-row TextView, using the item's
 * toString as its text. The closed spinner row gets the regular typeface and drop-down rows get
 * the light one. Both reuse a recycled view when one is given, and setItems swaps the backing
 * list.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

import java.util.List;

public class BaseAdapter<T> extends android.widget.BaseAdapter implements SpinnerAdapter {

    protected final LayoutInflater inflater;
    protected List<T> items;

    protected T selectedItem;

    public BaseAdapter(List<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(BaseApplication.instance);
    }

    /**
     * Replaces the list without calling notifyDataSetChanged.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {
        // Class.cast lets a null convertView through, so a fresh row is inflated only when nothing
        // was recycled, and the typeface is set only at that inflation.
        TextView view = TextView.class.cast(convertView);
        if (view == null) {
            view = TextView.class.cast(inflater.inflate(R.layout.item_spinner, parent, false));
            view.setTypeface(BaseApplication.robotoRegularTypeface);
        }
        view.setText(getItem(position).toString());


        return view;
    }

    @Override
    public View getDropDownView(int position,
                                View convertView,
                                ViewGroup parent) {
        TextView view = TextView.class.cast(convertView);
        if (view == null) {
            view = TextView.class.cast(inflater.inflate(R.layout.item_spinner, parent, false));
            view.setTypeface(BaseApplication.robotoLightTypeface);
        }
        view.setText(getItem(position).toString());


        return view;
    }
}
