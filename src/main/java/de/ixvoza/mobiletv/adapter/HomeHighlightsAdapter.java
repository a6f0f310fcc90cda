/*
 * RecyclerView adapter for highlight teasers. setItems replaces the list and refreshes all rows,
 * and each row's holder is bound with its teaser and position. Ids are positions.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.Teaser;
import de.ixvoza.mobiletv.viewholder.HomeHighlightsItemViewHolder;

import java.util.List;

public class HomeHighlightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Teaser.TeaserItem> items;

    public void setItems(List<Teaser.TeaserItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list starts null, so setItems must run before the RecyclerView asks for the count.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A fresh inflater is fetched from the application for each new holder.
        LayoutInflater inflater = (LayoutInflater) BaseApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new HomeHighlightsItemViewHolder(inflater.inflate(R.layout.item_home_highlights, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeHighlightsItemViewHolder homeHighlightsViewHolder = (HomeHighlightsItemViewHolder) holder;
        // The position is passed along with the teaser for the holder's own use.
        homeHighlightsViewHolder.bindTeaser(items.get(position), position);
    }
}
