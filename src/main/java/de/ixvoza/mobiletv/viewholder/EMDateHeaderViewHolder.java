/*
 * Shows a date header in a RecyclerView list. setDate writes the text, colours it em_today_text
 * when today is true and em_date_text otherwise, and shows or hides the separator line.
 */
package de.ixvoza.mobiletv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.norvezo.avo.avoandroid.R;

public class EMDateHeaderViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.date)
    public TextView mDate;

    @Bind(R.id.separator)
    public View mSeparator;

    public EMDateHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setDate(String date, boolean today, boolean separator) {
        mDate.setText(date);
        mDate.setTextColor(mDate.getContext().getResources().getColor(today ?  R.color.em_today_text : R.color.em_date_text));
        // GONE, not INVISIBLE, so a hidden separator takes no space in the header.
        mSeparator.setVisibility(separator ? View.VISIBLE : View.GONE);
    }
}
