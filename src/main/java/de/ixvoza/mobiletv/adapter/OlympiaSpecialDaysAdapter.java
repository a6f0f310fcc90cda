/*
 * Shows one card per Olympic day kept by OlympiaSpecialManager's active-day filter. setDays
 * replaces the list with the filtered result and redraws. Each card is bound with its day and
 * position, and a recycled card has its show list emptied before reuse.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.managers.OlympiaSpecialManager;
import de.ixvoza.mobiletv.model.OlympiaDay;
import de.ixvoza.mobiletv.viewholder.OlympiaSpecialDayViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.norvezo.avo.avoandroid.R;

public class OlympiaSpecialDaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Empty until setDays runs, so a layout before the first data shows no cards.
     */
    private List<OlympiaDay> days = new ArrayList<>();

    public void setDays(List<OlympiaDay> days) {
        // Stores the filtered list, not the argument, so the item count covers only the days that
        // were kept.
        this.days = OlympiaSpecialManager.filterActiveDays(days);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different day after setDays changes the list.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) BaseApplication.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return new OlympiaSpecialDayViewHolder(
                inflater.inflate(R.layout.item_olympia_day, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OlympiaSpecialDayViewHolder) holder).bindDay(days.get(position), position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // After the parent's handling, the card's show list is cleared so the next bindDay starts
        // with an empty container.
        super.onViewRecycled(holder);

        ((OlympiaSpecialDayViewHolder) holder).mShowList.removeAllViews();
    }
}
