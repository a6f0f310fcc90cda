/*
 * Feeds a list widget with one row per previous meeting, reading the list passed to the
 * constructor by reference, so later changes to that list show up on the next redraw. getView
 * reuses recycled rows when it can, keeps a MeetingsViewHolder in each row's tag, and calls
 * bindModel on every call to fill the row for its position. The holder's fields are filled by the
 * generated ViewBinder through ButterKnife.bind.
 */
package de.ixvoza.mobiletv.skybungesliga.adapter.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.data.model.PreviousMeetingModel;
import de.ixvoza.mobiletv.util.DateUtils;

import java.util.List;
import java.util.Locale;

public class MeetingsListAdapter extends BaseAdapter {

    private List<PreviousMeetingModel> meetings;

    @Override
    public Object getItem(int position)
    {
        return getMeeting(position);
    }

    public MeetingsListAdapter(List<PreviousMeetingModel> meetings) {
        super();
        this.meetings = meetings;
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    public PreviousMeetingModel getMeeting(int position) {
         return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an id follows the slot, not the meeting, if the list
        // is reordered.
        return position;
    }

    @SuppressWarnings("all")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PreviousMeetingModel meeting = meetings.get(position);
        MeetingsViewHolder holder;

        // A null convertView means there is no recycled row. The new row is inflated without
        // attaching it to parent, and its holder is stored as the tag, which the else branch
        // relies on to skip the view lookups.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(BaseApplication.instance).inflate(R.layout.previous_meeting_cell, parent, false);
            holder = new MeetingsViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MeetingsViewHolder) convertView.getTag();
        }

        holder.bindModel(meeting, position);

        return convertView;
    }

    /**
     * Holds one row's views so that recycled rows skip repeated lookups; a holder can be rebound
     * to any position.
     */
    public class MeetingsViewHolder {
        @Bind(R.id.meetingCell_mainLayout) LinearLayout layout;
        @Bind(R.id.meetingCell_leftTeamLogo) ImageView leftTeamLogo;
        @Bind(R.id.meetingCell_rightTeamLogo) ImageView rightTeamLogo;
        @Bind(R.id.meetingCell_leftTeamKey) TextView leftTeamKey;
        @Bind(R.id.meetingCell_rightTeamKey) TextView rightTeamKey;
        @Bind(R.id.meetingCell_scores) TextView scores;
        @Bind(R.id.meetingCell_matchDate) TextView matchDate;

        public MeetingsViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        // Odd rows swap the two teams' sides and get a tinted background
        public void bindModel(PreviousMeetingModel model, int position) {
            layout.setBackgroundResource((position % 2 == 1) ? R.color.cell_separator_color : android.R.color.transparent);
            // Even positions put the home team on the left, odd positions put the away team there,
            // and logos, keys and scores all follow the same side.
            String leftTeamLogoUrl = (position % 2 == 0) ? model.homeTeam.logoUrl : model.awayTeam.logoUrl;
            String rightTeamLogoUrl = (position % 2 == 1) ? model.homeTeam.logoUrl : model.awayTeam.logoUrl;
            BaseApplication.picassoInstance.load(leftTeamLogoUrl).noFade().into(leftTeamLogo);
            BaseApplication.picassoInstance.load(rightTeamLogoUrl).noFade().into(rightTeamLogo);

            leftTeamKey.setText((position % 2 == 0) ? model.homeTeam.key : model.awayTeam.key);
            rightTeamKey.setText((position % 2 == 1) ? model.homeTeam.key : model.awayTeam.key);
            // For example, with home 2 and away 1, position 0 shows "2:1" and position 1 shows
            // "1:2", each number sitting under the matching team key.
            int leftTeamScore = (position % 2 == 0) ? model.homeScore : model.awayScore;
            int rightTeamScore = (position % 2 == 1) ? model.homeScore : model.awayScore;
            scores.setText(String.format(Locale.getDefault(), "%d:%d", leftTeamScore, rightTeamScore));

            matchDate.setText(DateUtils.formatDayMonth(model.date));
        }
    }
}
