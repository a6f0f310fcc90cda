/*
 * Renderable adapter for Deezer track-list rows that returns items as track-list renderables and
 * can append a batch of them in order.
 */
package de.ixvoza.mobiletv.adapter;

import de.ixvoza.mobiletv.interfaces.Renderable;
import de.ixvoza.mobiletv.renderables.DeezerTracklistItemRenderable;

import java.util.List;

public class DeezerTracklistAdapter extends RenderableAdapter<Renderable> {
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public DeezerTracklistItemRenderable getItem(int position) {
        // The cast holds only while every renderable in the list is a track-list item.
        return (DeezerTracklistItemRenderable) renderableList.get(position);
    }

    public void addRenderables(List<DeezerTracklistItemRenderable> renderables) {
        for (Renderable r : renderables) {
            renderableList.add(r);
        }
    }
}
