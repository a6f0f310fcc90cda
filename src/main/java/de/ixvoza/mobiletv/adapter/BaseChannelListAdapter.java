/*
 * Shared base for channel RecyclerView adapters. It holds the channel list and an inflater for
 * subclasses' view holders, counts a null list as empty and uses positions as ids. invalidateRange
 * drops cached Picasso images for a span of channels and redraws all rows so they load again.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;

import java.util.List;

public abstract class BaseChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Channel> channels;
    LayoutInflater inflater;

    public BaseChannelListAdapter() {
        inflater = (LayoutInflater) BaseApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both bounds are inclusive, and nothing happens if either is negative. For example, (2, 4)
     * clears the preview and current-show images of channels 2, 3 and 4, then refreshes the whole
     * list.
     */
    public void invalidateRange(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && toPosition >= 0) {
            for (int i = fromPosition; i <= toPosition; i++) {
                if (channels.get(i).previewImage != null)
                    BaseApplication.picassoInstance.invalidate(channels.get(i).previewImage);
                Channel.Show show = ChannelController.getCurrentShow(channels.get(i));
                if (show != null && show.imageUrl != null)
                    BaseApplication.picassoInstance.invalidate(show.imageUrl);
            }
            notifyDataSetChanged();
        }
    }
}
