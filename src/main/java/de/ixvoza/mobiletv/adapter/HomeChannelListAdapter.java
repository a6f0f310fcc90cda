/*
 * Channel list for the home screen. Each row is bound with its channel, its position and whether
 * it is the last row. A tap posts a PlayChannelCarusel event on the shared event bus, carrying the
 * tapped channel and the whole current list.
 */
package de.ixvoza.mobiletv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.viewholder.HomeChannelListItemViewHolder;

public class HomeChannelListAdapter extends BaseChannelListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeChannelListItemViewHolder(inflater.inflate(R.layout.item_home_channel_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HomeChannelListItemViewHolder channelListItemViewHolder = (HomeChannelListItemViewHolder) holder;
        channelListItemViewHolder.bindChannel(channels.get(position), position, position == getItemCount() - 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel is looked up at tap time through the captured position, so it reads
                // from the list held at that moment.
                BaseApplication.eventBus.post(new PlayChannelCarusel(channels.get(position), new Channels(channels), false));
            }
        });
    }
}
