/*
 * RecyclerView adapter for a match schedule read from EMManager's shared display list, where
 * String entries are date headers (type 0) and all other entries are matches (type 1). Every count
 * and bind reads that list afresh, so it must not change between them without a refresh. Headers
 * learn whether all matches under them have a feed, and matches learn whether a match follows them
 * and which rank-number color to use.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.managers.EMManager;
import de.ixvoza.mobiletv.model.EMMatch;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.viewholder.EMDateHeaderViewHolder;
import de.ixvoza.mobiletv.viewholder.EMMatchViewHolder;

import java.util.List;

public class EMMatchesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemViewType(int position) {
        Object displayItem = EMManager.getDisplayItems().get(position);
        if (displayItem instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return EMManager.getDisplayItems().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) BaseApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: {
                viewHolder = new EMDateHeaderViewHolder(inflater.inflate(R.layout.item_em_date_header, parent, false));
                break;
            }
            case 1: {
                viewHolder = new EMMatchViewHolder(inflater.inflate(R.layout.item_em_match, parent, false));
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<Object> data = EMManager.getDisplayItems();
        if (getItemViewType(position) == 0) {
            EMDateHeaderViewHolder vh = EMDateHeaderViewHolder.class.cast(holder);
            // The last argument is false only for the first row on a tablet and true in every
            // other case.
            vh.setDate(String.class.cast(data.get(position)), isFeedAvailable(position + 1), !DimensionUtils.isTablet() || position != 0);
        } else {
            // This looks one row ahead and is true only when a next row exists and is a match.
            boolean afterMatch = position + 1 < data.size() && getItemViewType(position + 1) == 1;
            // For example, in [header, A, B, header], A gets the rank color and B, followed by a
            // header, gets light grey; the last row always gets grey.
            int rankNumberColor = (position != data.size() - 1 && getItemViewType(position + 1) != 0) ? BaseApplication.instance.getResources().getColor(R.color.rank_number_color) : BaseApplication.instance.getResources().getColor(R.color.light_grey_text_color);
            EMMatchViewHolder vh = EMMatchViewHolder.class.cast(holder);
            vh.bindMatch(EMMatch.class.cast(data.get(position)), afterMatch, rankNumberColor);
        }
    }

    /**
     * Scans from the given position until the next header or the end, returning true only if each
     * match on the way has a feed. For example, ["Mon", A(feed), B(no feed), "Tue"] gives false
     * for the Mon header; a header in the last row scans nothing and gets true.
     */
    private boolean isFeedAvailable(int position) {

        // When the start is the last row, it is cast to a match directly.
        if (position == EMManager.getDisplayItems().size() - 1) {
            return EMMatch.class.cast(EMManager.getDisplayItems().get(position)).feedAvailable;
        } else {
            boolean feedAvailable = true;
            for (int i = position; i < EMManager.getDisplayItems().size(); i++) {
                Object object = EMManager.getDisplayItems().get(i);
                if (!(object instanceof EMMatch)) {
                    return feedAvailable;
                } else {
                    feedAvailable = feedAvailable && EMMatch.class.cast(object).feedAvailable;
                }
            }
            return feedAvailable;
        }
    }
}
