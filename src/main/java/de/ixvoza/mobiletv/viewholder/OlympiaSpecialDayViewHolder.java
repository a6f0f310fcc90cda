/*
 * RecyclerView card that shows one Olympia day. bindDay fills the day, time and channel texts,
 * then adds one new TextView per show to mShowList.
 */
package de.ixvoza.mobiletv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.OlympiaDay;

/**
 * One Olympia day card: day, time span, channel and one row per show. The adapter empties
 * mShowList when the card is recycled.
 */
public class OlympiaSpecialDayViewHolder extends RecyclerView.ViewHolder {

    private final TextView mDay;
    private final TextView mTime;
    private final TextView mChannel;
    /**
     * Public so code outside the holder can remove the show rows; bindDay only ever adds rows.
     */
    public final ViewGroup mShowList;

    public OlympiaSpecialDayViewHolder(View itemView) {
        super(itemView);
        mDay = (TextView) itemView.findViewById(R.id.olympia_day_title);
        mTime = (TextView) itemView.findViewById(R.id.olympia_day_time);
        mChannel = (TextView) itemView.findViewById(R.id.olympia_day_channel);
        mShowList = (ViewGroup) itemView.findViewById(R.id.olympia_day_shows);
    }

    public void bindDay(OlympiaDay day, int position) {
        mDay.setText(day.day);
        // A start of 18:00 and an end of 20:30 are shown as "18:00 - 20:30".
        mTime.setText(day.startTime + " - " + day.endTime);
        mChannel.setText(day.channel);
        // A day with no show list just gets no rows.
        if (day.shows != null) {
            for (OlympiaDay.Show show : day.shows) {
                TextView row = new TextView(itemView.getContext());
                row.setText(show.start + "  " + show.title);
                // Rows are appended, so mShowList must be empty before bindDay is called, or the
                // previous day's shows stay above the new ones.
                mShowList.addView(row);
            }
        }
    }
}
