/*
 * Draws the title row of the Netzkino list: getView reuses a recycled view or inflates
 * item_netzkino_title, then sets the title text, and the TITLE ordinal as view type keeps ListView
 * from recycling other rows into it.
 */
package de.ixvoza.mobiletv.renderables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.interfaces.NetzkinoRenderable;

/**
 * Title row of the Netzkino list. It is never clickable.
 */
public class NetzkinoTitleRenderable implements NetzkinoRenderable {

    private final LayoutInflater inflater;
    private final String title;

    public NetzkinoTitleRenderable(final Context context, final String title) {
        // The inflater is taken once from the constructor's context and reused by every getView.
        inflater = LayoutInflater.from(context);
        this.title = title;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // ListView only passes a recycled view of the same view type, so a non-null view already
        // holds netzkino_list_title.
        if (view == null) {
            view = inflater.inflate(R.layout.item_netzkino_title, parent, false);
        }
        ((TextView) view.findViewById(R.id.netzkino_list_title)).setText(title);
        return view;
    }

    @Override
    public int getViewType() {
        return NetzkinoRenderable.ViewTypes.TITLE.ordinal();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
