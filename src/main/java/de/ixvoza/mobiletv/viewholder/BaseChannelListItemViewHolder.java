/*
 * Abstract RecyclerView.ViewHolder base for channel-list rows; it only hands the item view to the
 * superclass.
 */
package de.ixvoza.mobiletv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseChannelListItemViewHolder extends RecyclerView.ViewHolder {

    public BaseChannelListItemViewHolder(View itemView) {
        super(itemView);
    }
}
