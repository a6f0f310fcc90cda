/*
 * RecyclerView row that shows a label and, when tapped, posts an OpenInfoPageEvent on the
 * application event bus with the position it was last bound to.
 */
package de.ixvoza.mobiletv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.OpenInfoPageEvent;

/**
 * One row of the phone info list: its label; a tap opens the page of its position.
 */
public class InfoListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView label;
    /**
     * Replaced on every bind, so a recycled row reports the position it now shows and not the one
     * it showed first.
     */
    private int position;

    public InfoListItemViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView.findViewById(R.id.info_list_item_label);
        // The whole row is the tap target, not just the label.
        itemView.setOnClickListener(this);
    }

    public void bindItem(String text, int position) {
        this.position = position;
        label.setText(text);
    }

    @Override
    public void onClick(View v) {
        BaseApplication.eventBus.post(new OpenInfoPageEvent(position));
    }
}
