/*
 * Shows the header of a match that is running or finished. The constructor only binds the views,
 * so the header shows no match data until bindMatch is called. bindMatch loads both team logos and
 * the channel image, sets the team keys, and puts the score into either the live or the ended
 * block depending on the match state. Each call resets every view it touches, so calling it again
 * refreshes the header.
 */
package de.ixvoza.mobiletv.skybungesliga.viewholder.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;

import java.util.Locale;

public class MatchDetailHeaderHolder {

    @Bind(R.id.header_home_logo)
    ImageView homeTeamLogo;

    @Bind(R.id.header_guest_logo)
    ImageView guestTeamLogo;

    @Bind(R.id.header_sky_logo)
    ImageView skyLogo;

    @Bind(R.id.details_teams_home_name)
    TextView homeTeamKey;

    @Bind(R.id.details_teams_guest_name)
    TextView guestTeamKey;

    @Bind(R.id.header_live_info)
    LinearLayout liveInfoLayout;

    @Bind(R.id.header_live_scores)
    TextView liveScores;

    @Bind(R.id.header_ended_info)
    LinearLayout endedInfoLayout;

    @Bind(R.id.header_ended_scores)
    TextView endedScores;


    public MatchDetailHeaderHolder(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * homeTeam and guestTeam must be non-null. A missing channel, or a null or empty channel image
     * URL, shows the detail_bg_inner drawable instead.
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

        if (matchModel.channel == null || matchModel.channel.imageUrl == null || matchModel.channel.imageUrl.isEmpty()) {
            skyLogo.setImageResource(R.drawable.detail_bg_inner);
        } else {
            BaseApplication.picassoInstance.load(matchModel.channel.imageUrl)
                    .noFade()
                    .into(skyLogo);
        }


        // A homeScore of 2 and a guestScore of 1 give "2:1"; the digits follow the device's
        // default locale.
        String scores = String.format(Locale.getDefault(), "%d:%d", matchModel.homeScore, matchModel.guestScore);
        // Only MatchState.Current counts as live. Every other state, including null, goes to the
        // ended block, and the text in the hidden block is left as it was.
        if (matchModel.state == MatchState.Current) {
            liveScores.setText(scores);
            liveInfoLayout.setVisibility(View.VISIBLE);
            endedInfoLayout.setVisibility(View.GONE);
        } else {
            endedScores.setText(scores);
            endedInfoLayout.setVisibility(View.VISIBLE);
            liveInfoLayout.setVisibility(View.GONE);
        }
    }
}
