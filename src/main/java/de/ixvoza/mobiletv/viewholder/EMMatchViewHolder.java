/*
 * Shows one match row: bindMatch fills the row from an EMMatch and stores the match as the row's
 * tag, and openDetail, run when the row is tapped, reads that tag back and posts an event to open
 * the match's details. The match's state picks one of four looks for the time text, live indicator
 * and background. Team flags are looked up as drawables named from the team keys, and the
 * separator is shown or hidden per row. bindMatch must run before a tap, since openDetail depends
 * on the tag it sets.
 */
package de.ixvoza.mobiletv.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.EMOpenDetailEvent;
import de.ixvoza.mobiletv.managers.EMManager;
import de.ixvoza.mobiletv.model.EMMatch;
import de.ixvoza.mobiletv.view.EMLiveIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EMMatchViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.em_match)
    public LinearLayout mMatchView;
    @Bind(R.id.time)
    public TextView mTime;
    @Bind(R.id.home_team_icon)
    public ImageView mTeam1Logo;
    @Bind(R.id.guest_team_icon)
    public ImageView mTeam2Logo;
    @Bind(R.id.em_match_home)
    public TextView mTeam1Name;
    @Bind(R.id.em_match_guest)
    public TextView mTeam2Name;
    @Bind(R.id.dashed_separator)
    public View mSeparator;
    @Bind(R.id.live_indicator)
    public EMLiveIndicatorView mLiveIndicator;

    public EMMatchViewHolder(View root) {
        super(root);
        ButterKnife.bind(this, root);
    }

    /**
     * hasSeparator controls only the separator's visibility; globalSeparatorColor is applied
     * either way.
     */
    public void bindMatch(EMMatch match, boolean hasSeparator, int globalSeparatorColor) {
        mMatchView.setTag(match);

        // A negative start means there is no kick-off time to show, so the time text is cleared
        // and the row is shown as not live.
        if (match.start < 0) {
            mTime.setText("");
            mTime.setTextColor(Color.BLACK);
            mLiveIndicator.setVisibility(View.GONE);
            mLiveIndicator.stopBlinking();
            mMatchView.setBackgroundResource(R.drawable.em_match_background);
        } else if (EMManager.isMatchLive(match)) {
            mTime.setText(mTime.getContext().getResources().getText(R.string.em_game_live));
            mTime.setTextColor(mTime.getContext().getResources().getColor(R.color.em_live_text));
            mLiveIndicator.setVisibility(View.VISIBLE);
            mLiveIndicator.startBlinking();
            mMatchView.setBackgroundResource(R.drawable.em_match_background_live);
        } else if (EMManager.isMatchOver(match)) {
            mTime.setText(mTime.getContext().getResources().getText(R.string.em_game_ended));
            mTime.setTextColor(Color.BLACK);
            mLiveIndicator.setVisibility(View.GONE);
            mLiveIndicator.stopBlinking();
            mMatchView.setBackgroundResource(R.drawable.em_match_background);
        } else {
            // "kk" is the 1–24 hour field, so a kick-off at 21:30 shows "21:30" and one at
            // midnight shows "24:00"; start is read as milliseconds since the epoch and shown in
            // the device's time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm", Locale.getDefault());
            mTime.setText(dateFormat.format(new Date(match.start)));
            mTime.setTextColor(Color.BLACK);
            mLiveIndicator.setVisibility(View.GONE);
            mLiveIndicator.stopBlinking();
            mMatchView.setBackgroundResource(R.drawable.em_match_background);
        }

        mTeam1Name.setText(match.home.name);
        mTeam2Name.setText(match.guest.name);

        // INVISIBLE hides the flag but keeps its space in the layout.
        if (TextUtils.isEmpty(match.home.key)) {
            mTeam1Logo.setVisibility(View.INVISIBLE);
        } else {
            // The drawable name is "em_flag_" plus the lower-cased key, so a key "XY" looks for
            // em_flag_xy; getIdentifier returns 0 when no such drawable exists.
            final int resId = mTeam1Logo.getContext().getResources().getIdentifier("em_flag_" + match.home.key.toLowerCase(), "drawable", mTeam1Logo.getContext().getPackageName());
            mTeam1Logo.setImageResource(resId);
            mTeam1Logo.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(match.guest.key)) {
            mTeam2Logo.setVisibility(View.INVISIBLE);
        } else {
            final int resId = mTeam1Logo.getContext().getResources().getIdentifier("em_flag_" + match.guest.key.toLowerCase(), "drawable", mTeam1Logo.getContext().getPackageName());
            mTeam2Logo.setImageResource(resId);
            mTeam2Logo.setVisibility(View.VISIBLE);
        }

        mSeparator.setVisibility(hasSeparator ? View.VISIBLE : View.GONE);
        mSeparator.setBackgroundColor(globalSeparatorColor);

    }

    @OnClick(R.id.em_match)
    public void openDetail(View view) {
        // The tag holds the match stored by bindMatch.
        EMMatch match = (EMMatch) view.getTag();
        //enable opener only if feed is available
        if (match.feedAvailable) {
            BaseApplication.eventBus.post(new EMOpenDetailEvent(match));
        }
    }
}
