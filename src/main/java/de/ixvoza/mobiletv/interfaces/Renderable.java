package de.ixvoza.mobiletv.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list item that draws its own row for RenderableAdapter.
 */
public interface Renderable {

    View getView(int position, View convertView, ViewGroup parent);

    int getViewType();

    boolean isEnabled();
}
