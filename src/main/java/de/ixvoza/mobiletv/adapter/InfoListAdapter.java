/*
 * Supplies a RecyclerView with five fixed info rows whose labels are read from string resources
 * once, when the adapter is built, through the application-wide context. Each row is inflated from
 * the info list item layout, and its view holder is given the label and position. Item ids equal
 * positions, which is consistent because the label array never changes after construction.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.viewholder.InfoListItemViewHolder;

import net.norvezo.avo.avoandroid.R;

@SuppressWarnings("FieldCanBeLocal")
public class InfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Has a fixed size of five, and getItemCount returns this length, so adding a row means
     * growing the array and filling the new slot in the constructor.
     */
    private final String[] labels = new String[5];

    public InfoListAdapter() {
        super();

        // BaseApplication.instance must already be set when this adapter is constructed, since
        // every label is read through it.
        labels[0] = BaseApplication.instance.getApplicationContext().getString(R.string.info_faq);
        labels[1] = BaseApplication.instance.getApplicationContext().getString(R.string.info_tips);
        labels[2] = BaseApplication.instance.getApplicationContext().getString(R.string.info_legals);
        labels[3] = BaseApplication.instance.getApplicationContext().getString(R.string.info_nutzungsbedingungen);
        labels[4] = BaseApplication.instance.getApplicationContext().getString(R.string.info_datenschutz);
    }

    public String[] getLabels() {
        return labels;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the application's inflater service with attachToRoot false, because RecyclerView
        // attaches the returned row itself.
        LayoutInflater inflater = (LayoutInflater) BaseApplication.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return new InfoListItemViewHolder(
                inflater.inflate(R.layout.item_infolist, parent, false));
    }

    /**
     * The cast holds only because onCreateViewHolder creates no other holder type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((InfoListItemViewHolder) holder).bindItem(labels[position], position);
    }
}
