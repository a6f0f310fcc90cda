/*
 * Shows the header of a match that has not started yet. The constructor binds the views, fixes the
 * layout to the upcoming-match state and wires the reminder button, so it must run
 * ButterKnife.bind before touching any field. bindMatch then fills the logos, team keys, channel
 * image and start time from a MatchModel. setReminderState lets the caller switch the reminder
 * image later; the holder keeps no match state of its own.
 */
package de.ixvoza.mobiletv.skybungesliga.viewholder.details;

import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.view.details.FutureMatchDetailView;
import de.ixvoza.mobiletv.util.DateUtils;

public class FutureMatchDetailHeaderHolder {

    @Bind(R.id.header_home_logo)
    ImageView homeTeamLogo;

    @Bind(R.id.header_guest_logo)
    ImageView guestTeamLogo;

    @Bind(R.id.header_sky_logo)
    ImageView skyLogo;

    @Bind(R.id.header_reminder)
    ImageButton reminder;

    @Bind(R.id.future_match_day_hour)
    TextView dayHour;

    @Bind(R.id.future_match_date)
    TextView date;

    @Bind(R.id.details_teams_home_name)
    TextView homeTeamKey;

    @Bind(R.id.details_teams_guest_name)
    TextView guestTeamKey;

    @Bind(R.id.header_live_info)
    LinearLayout liveInfoLayout;

    @Bind(R.id.header_ended_info)
    LinearLayout endedInfoLayout;

    @Bind(R.id.header_future_info)
    LinearLayout futureInfoLayout;

    /**
     * Receives every reminder tap; if null is passed in, the first tap throws a
     * NullPointerException.
     */
    private FutureMatchDetailView.OnReminderClickListener reminderClickListener;

    public FutureMatchDetailHeaderHolder(View view, FutureMatchDetailView.OnReminderClickListener reminderClickListener) {
        ButterKnife.bind(this, view);
        this.reminderClickListener = reminderClickListener;

        // Only the future block and the reminder button are shown, and bindMatch never changes
        // that.
        liveInfoLayout.setVisibility(View.GONE);
        endedInfoLayout.setVisibility(View.GONE);
        futureInfoLayout.setVisibility(View.VISIBLE);
        reminder.setVisibility(View.VISIBLE);

        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FutureMatchDetailHeaderHolder.this.reminderClickListener.onReminderClick();
            }
        });
    }

    /**
     * homeTeam and guestTeam must be non-null. A null channel, or one with a null or empty
     * imageUrl, makes skyLogo show the detail_bg_inner drawable instead of loading an image.
     */
    public void bindMatch(MatchModel matchModel) {
        BaseApplication.picassoInstance.load(matchModel.homeTeam.logoUrl)
                .noFade()
                .into(homeTeamLogo);
        BaseApplication.picassoInstance.load(matchModel.guestTeam.logoUrl)
                .noFade()
                .into(guestTeamLogo);

        homeTeamKey.setText(matchModel.homeTeam.key);
        guestTeamKey.setText(matchModel.guestTeam.key);

        if(matchModel.channel == null ||  matchModel.channel.imageUrl == null || matchModel.channel.imageUrl.isEmpty()) {
            skyLogo.setImageResource(R.drawable.detail_bg_inner);
        } else {
            BaseApplication.picassoInstance.load(matchModel.channel.imageUrl)
                    .noFade()
                    .into(skyLogo);
        }

        // Both views show the same startDate, formatted two ways by DateUtils.
        dayHour.setText(DateUtils.formatDayMonthAndTimeOf(matchModel.startDate));
        date.setText(DateUtils.formatDayMonthAlt(matchModel.startDate));
    }

    public void setReminderState(boolean state) {
        // The reminder drawable must be a LevelListDrawable, or Class.cast throws
        // ClassCastException. true selects level 1 and false selects level 0; which image each
        // level shows comes from that drawable.
        LevelListDrawable reminderDrawable = LevelListDrawable.class.cast(reminder.getDrawable());
        reminderDrawable.setLevel(state ? 1 : 0);
    }
}
