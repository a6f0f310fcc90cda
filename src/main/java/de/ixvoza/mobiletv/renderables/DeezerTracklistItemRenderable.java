/*
 * Renders one track row of a Deezer track list by binding the track and its highlight state
 * through a DeezerTrackHolder kept in the row's tag. The row always reports view type 0 and is
 * never enabled, so the list does not treat it as clickable.
 */
package de.ixvoza.mobiletv.renderables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.interfaces.Renderable;
import de.ixvoza.mobiletv.model.Track;
import de.ixvoza.mobiletv.viewholder.DeezerTrackHolder;

public class DeezerTracklistItemRenderable implements Renderable {
    private final LayoutInflater inflater;

    /**
     * Leaves track null, and getView passes it to bindTrack unchanged.
     */
    public DeezerTracklistItemRenderable(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Defaults to false; a change through setHighlighted shows only when the adapter calls getView
     * again.
     */
    private boolean highlighted;
    private Track track;

    public DeezerTracklistItemRenderable(final Context ctx, final Track track) {
        this(ctx);
        this.track = track;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeezerTrackHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_deezer_track, parent, false);
            holder = new DeezerTrackHolder(convertView);
            convertView.setTag(holder);
        }

        holder = (DeezerTrackHolder) convertView.getTag();
        holder.bindTrack(track, highlighted);
        return convertView;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }


    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
