/*
 * Holds one match card in a RecyclerView and fills it from a MatchModel. ButterKnife.bind in the
 * constructor fills the @Bind fields, and the constructor sets a single click handler that reports
 * the stored match. bindMatch does the per-position work. It picks margins from the layout style,
 * the device type and the position, so grid cards line up evenly. It fills the header from the
 * match's channel, or a default logo and title when there is none. It shows exactly one of the
 * passed, live or upcoming sections according to match.state, with a score or start date. Last, it
 * loads both team logos and keys.
 */
package de.ixvoza.mobiletv.skybungesliga.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.data.model.ChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.TeamModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.SkyBundesligaClickListeners;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.Locale;

public class SkyBundesligaMatchCardViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.card_root_layout)
    LinearLayout mainLayout;
    @Bind(R.id.channel_card_header_separator)
    View headerSeparator;
    @Bind(R.id.channel_card_header_icon)
    ImageView cardHeaderIcon;
    @Bind(R.id.channel_card_header_title)
    TextView cardHeaderTitle;

    @Bind(R.id.match_team_logos_section)
    LinearLayout teamLogoSection;
    @Bind(R.id.match_info_live_section)
    LinearLayout liveMatchInfoSection;
    @Bind(R.id.match_info_upcoming_section)
    LinearLayout futureMatchInfoSection;
    @Bind(R.id.match_info_passed_section)
    LinearLayout endedMatchInfoSection;

    @Bind(R.id.home_team_logo)
    ImageView homeTeamLogo;
    @Bind(R.id.guest_team_logo)
    ImageView guestTeamLogo;
    @Bind(R.id.home_team_key_text)
    TextView homeTeamKey;
    @Bind(R.id.guest_team_key_text)
    TextView guestTeamKey;
    @Bind(R.id.match_live_scores_text)
    TextView liveScores;
    @Bind(R.id.match_upcoming_time_text)
    TextView futureMatchDayHour;
    @Bind(R.id.match_upcoming_date_text)
    TextView futureMatchDate;
    @Bind(R.id.match_passed_scores_text)
    TextView endedMatchScores;

    /**
     * A value of 1 means list layout; any other value means grid layout, whose column count
     * bindMatch takes from DimensionUtils.isTablet().
     */
    private int layoutStyle;
    private MatchModel match;
    private SkyBundesligaClickListeners.OnMatchCellClickListener clickListener;

    public SkyBundesligaMatchCardViewHolder(View itemView, int layoutStyle,
                                            SkyBundesligaClickListeners.OnMatchCellClickListener clickListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.layoutStyle = layoutStyle;
        this.clickListener = clickListener;

        // With a null listener the card has no click handler; otherwise it is attached once for
        // the life of the holder.
        if (this.clickListener != null) {
            this.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the field at click time, so after recycling it reports the match from
                    // the latest bindMatch.
                    SkyBundesligaMatchCardViewHolder.this.clickListener
                            .onMatchClick(SkyBundesligaMatchCardViewHolder.this.match);
                }
            });
        }
    }

    /**
     * match must be non-null and carry non-null homeTeam and guestTeam, because its state and both
     * teams are read with no checks; viewPos is the card's adapter position and only affects grid
     * margins.
     */
    public void bindMatch(MatchModel match, int viewPos) {
        this.match = match;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int px = mainLayout.getContext().getResources().getDimensionPixelSize(R.dimen.card_margin_half);

        // List style: no top margin so stacked cards share one gap; with px = 16 that is 16, 0,
        // 16, 16.
        if (this.layoutStyle == 1) {
            params.setMargins(px, 0, px, px);
        } else if (DimensionUtils.isTablet()) { // tablet grid view
            params.setMargins(
                    (viewPos % 4 == 0) ? px : (px / 2),
                    (viewPos < 4) ? px : 0,
                    (viewPos % 4 == 3) ? px : (px / 2),
                    px);
        } else { // phone grid view
            // Two columns: even positions are the left column and odd positions the right, and
            // positions 0 and 1 form the first row. With px = 16 and viewPos 1 this gives left 8,
            // top 16, right 16, bottom 16.
            params.setMargins(
                    (viewPos % 2 == 0) ? px : (px / 2),
                    (viewPos == 0 || viewPos == 1) ? px : 0,
                    (viewPos % 2 == 1) ? px : (px / 2),
                    px);
        }
        this.mainLayout.setLayoutParams(params);

        // The channel is optional, unlike the teams and state read below.
        ChannelModel channelModel = this.match.channel;
        if (channelModel != null) {
            // An empty imageUrl is turned into null before it is handed to Picasso.
            BaseApplication.picasso
                    .load(TextUtils.isEmpty(channelModel.imageUrl) ? null : channelModel.imageUrl)
                    .into(this.cardHeaderIcon);

            this.cardHeaderTitle.setText(channelModel.name);
        } else {
            // no channel info: fall back to the default logo and title
            BaseApplication.picasso
                    .load("http://cdn.example/images/channels/logos/150x150/channel_logo.png")
                    .into(this.cardHeaderIcon);

            // Same fallback title as the channel card uses when its title is empty.
            this.cardHeaderTitle.setText(itemView.getContext().getString(R.string.para_must_go_on));
        }

        // toggle view visibilities and prepare scores or date
        this.teamLogoSection.setVisibility(View.VISIBLE);
        // Each branch sets all three sections, so a recycled card never shows a leftover section.
        // A state outside these three leaves the sections as they were. Scores are formatted in
        // the default locale, for example 2 and 1 give "2:1".
        switch (this.match.state) {
            case Passed:
                endedMatchInfoSection.setVisibility(View.VISIBLE);
                liveMatchInfoSection.setVisibility(View.GONE);
                futureMatchInfoSection.setVisibility(View.GONE);
                this.endedMatchScores.setText(String.format(Locale.getDefault(), "%d:%d",
                        this.match.homeScore, this.match.guestScore));
                break;
            case Current:
                endedMatchInfoSection.setVisibility(View.GONE);
                liveMatchInfoSection.setVisibility(View.VISIBLE);
                futureMatchInfoSection.setVisibility(View.GONE);
                this.liveScores.setText(String.format(Locale.getDefault(), "%d:%d",
                        this.match.homeScore, this.match.guestScore));
                break;
            case Upcoming:
                endedMatchInfoSection.setVisibility(View.GONE);
                liveMatchInfoSection.setVisibility(View.GONE);
                futureMatchInfoSection.setVisibility(View.VISIBLE);
                // The time text gets day, month and time from formatDayMonthAndTimeOf, and the
                // date text gets formatDayMonthAlt, both taken from the same startDate.
                this.futureMatchDayHour.setText(DateUtils.formatDayMonthAndTimeOf(this.match.startDate));
                this.futureMatchDate.setText(DateUtils.formatDayMonthAlt(this.match.startDate));
                break;
            default:
                break;
        }

        // prepare team models:
        TeamModel home = this.match.homeTeam;
        // Team logos and keys are set on every bind whatever the state, which keeps recycled cards
        // consistent.
        TeamModel guest = this.match.guestTeam;
        BaseApplication.picasso
                .load(home.logoUrl)
                .into(this.homeTeamLogo);
        this.homeTeamKey.setText(home.key);
        BaseApplication.picasso
                .load(guest.logoUrl)
                .into(this.guestTeamLogo);
        this.guestTeamKey.setText(guest.key);
    }
}
