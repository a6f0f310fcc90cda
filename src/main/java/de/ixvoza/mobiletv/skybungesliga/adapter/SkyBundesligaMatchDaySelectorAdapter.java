/*
 * Recycler adapter that shows a row of numbered match days, from 1 to itemCount, each cell a
 * TextView labelled like "5.". A cell's colour shows whether it is the selected day, the current
 * day, or a day before or after the current one. A click only reports the day to the listener. To
 * move the highlight, the owner calls setSelectedMatchDay, which rebinds every cell.
 */
package de.ixvoza.mobiletv.skybungesliga.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;

import java.util.Locale;

import net.norvezo.avo.avoandroid.R;

public class SkyBundesligaMatchDaySelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * itemCount and currentMatchDay come from the constructor; selectedMatchDay starts at 1 until
     * setSelectedMatchDay changes it.
     */
    int itemCount = 1;
    int currentMatchDay = 1;
    int selectedMatchDay = 1;

    private OnMatchDaySelectListener listener;
    private LayoutInflater inflater;

    public SkyBundesligaMatchDaySelectorAdapter(int itemCount
            , int defaultMatchDay
            , OnMatchDaySelectListener listener) {
        this.itemCount = itemCount;
        this.currentMatchDay = defaultMatchDay;
        this.listener = listener;
        inflater = LayoutInflater.from(BaseApplication.instance.getApplicationContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkyBundesligaMatchDayViewHolder(inflater.inflate(R.layout.sky_bundesliga_matchday_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SkyBundesligaMatchDayViewHolder) holder).bindMatchDay(position + 1);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setSelectedMatchDay(int matchDay) {
        this.selectedMatchDay = matchDay;
        // Rebinding everything repaints both the previously selected cell and the new one.
        notifyDataSetChanged();
    }

    public interface OnMatchDaySelectListener {
        void onMatchDaySelected(int matchDay);
    }

    private class SkyBundesligaMatchDayViewHolder extends RecyclerView.ViewHolder {

        public SkyBundesligaMatchDayViewHolder(View itemView) {
            super(itemView);
        }

        public void bindMatchDay(final int matchDay) {
            TextView tv = (TextView) itemView;
            tv.setText(String.format(Locale.getDefault(), "%d.", matchDay));
            // The selected state wins over the others: white for selected, dark grey before the
            // current day, blue on the current day, light grey after it. With current day 10 and
            // selected day 12, day 9 is dark grey, 10 blue, 12 white and 13 light grey.
            tv.setSelected(matchDay == selectedMatchDay);
            if (tv.isSelected())
                tv.setTextColor(BaseApplication.instance.getResources().getColor(R.color.white));
            else if (matchDay < currentMatchDay)
                tv.setTextColor(BaseApplication.instance.getResources().getColor(R.color.gray_dark_text));
            else if (matchDay == currentMatchDay)
                tv.setTextColor(BaseApplication.instance.getResources().getColor(R.color.blue));
            else
                tv.setTextColor(BaseApplication.instance.getResources().getColor(R.color.light_grey_text_color));

            // The listener is fixed at construction, so either every cell gets a click handler or
            // none does; each rebind replaces the handler with one reporting the newly bound day.
            if (listener != null)
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMatchDaySelected(matchDay);
                    }
                });
        }
    }
}
