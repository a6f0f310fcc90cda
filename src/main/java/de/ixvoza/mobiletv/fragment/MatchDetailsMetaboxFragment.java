/*
 * Builds the header, footer and detail area of a match box, styling them by match state: a live
 * match shows its score, times and stats list; an upcoming one shows its kick-off time and the
 * previous meetings; any other state shows an end-of-match layout. The base class supplies
 * matchData, homeTeamData, awayTeamData, preMatch and teamsById, and the show methods here fill
 * the views from them. onCreateView must look up every view field before it calls
 * initMatchDetails, so the show methods reached from there find their views assigned. Between
 * onAttach and onDetach the fragment is on the application bus, where time ticks advance the
 * progress bar and player events restyle the action button.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.api.client.repackaged.com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.ixvoza.libraries.epgcarusel.R;
import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.adapter.MatchStatsAdapter;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.model.MatchStat;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.PreMatch;
import de.ixvoza.mobiletv.model.Team;
import de.ixvoza.mobiletv.util.AbstractTarget;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.URLUtils;
import de.ixvoza.mobiletv.widget.PicassoTopTextView;

import java.util.List;

/**
 * The overrides fill views from data held by the base class and never fetch data themselves.
 */
public final class MatchDetailsMetaboxFragment extends MatchDetailsMetaboxBaseFragment {

    /**
     * Holds a "home:away" score, or the styled kick-off date for upcoming matches.
     */
    private TextView    scoreView;

    /**
     * Team logos are loaded straight into this view by Picasso in loadTeamLogo.
     */
    private PicassoTopTextView homeTeamView;

    private PicassoTopTextView awayTeamView;

    private TextView     startDateView;

    private TextView     endDateView;

    /**
     * A TextView styled as a button; its text, colours and padding change with match state and
     * player events.
     */
    private TextView     actionButton;

    /**
     * Shared by the no-info text, the editorial reports and the empty-state after loading, so
     * later calls overwrite earlier text.
     */
    private TextView     reportsView;

    private ListView     statsList;

    /**
     * Rebuilt from scratch by each showTeamDetails call.
     */
    private TableLayout  meetingsTable;

    private LinearLayout headerLayout;

    private LinearLayout footerLayout;

    /**
     * Visible only in the upcoming layout; the other two layouts hide it.
     */
    private ScrollView   scrollView;

    /**
     * Shows the elapsed share of the match time, except in the end-of-match layout, where it is
     * first set to full.
     */
    private ProgressBar  progressBar;

    /**
     * Read from the "MatchDayView" argument; when true, the action button of a live match is
     * hidden but keeps its space.
     */
    private boolean matchDayView;

    @Override
    public void showLoading(boolean pLoading) {
        // Only the false branch touches text and gravity; the true branch leaves the old text for
        // the next time the view is shown.
        if (!pLoading) {
            reportsView.setText(R.string.mth_team_stats_noinfo);
            reportsView.setGravity(Gravity.CENTER);
            reportsView.setVisibility(View.VISIBLE);
        } else {
            reportsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoPreviousMeetings() {
        reportsView.setVisibility(View.VISIBLE);
        if ((preMatch.match.editorial != null) && (preMatch.match.editorial.reports != null)
                && (preMatch.match.editorial.reports.size() > 0)) {
            // Two reports "<p>a</p>" and "<p>b</p>" become one string "<p>a</p>\n<p>b</p>", parsed
            // as HTML in a single pass.
            String lReportString = Joiner.on('\n').join(preMatch.match.editorial.reports);
            reportsView.setText(Html.fromHtml(lReportString));
        } else {
            reportsView.setText(R.string.mth_team_stats_noinfo);
        }
    }

    @Override
    public void showTeamHeaders() {
        homeTeamView.setText(homeTeamData.name);
        awayTeamView.setText(awayTeamData.name);
        if ((matchData.getLiveMatchData() != null) && (matchData.getLiveMatchData().result != null)) {
            scoreView.setText(matchData.getLiveMatchData().result.homeTeam.score + ":"
                    + matchData.getLiveMatchData().result.awayTeam.score);
        } else {
            // With no live result, a null stored score counts as "0": home null and away "2" gives
            // "0:2".
            scoreView.setText((homeTeamData.score == null ? "0" : homeTeamData.score) + ":"
                    + (awayTeamData.score == null ? "0" : awayTeamData.score));
        }
        // Start and end times are formatted by DateUtils as hour and minute only.
        startDateView.setText(DateUtils.formatHourMinute(matchData.getDateFrom()));
        endDateView.setText(DateUtils.formatHourMinute(matchData.getDateTo()));
    }

    @Override
    public void showMatchStats(List<MatchStat> pStats) {
        if (pStats.size() > 0) {
            // The adapter gets the current match state, so a state change needs a new adapter
            // through this method.
            statsList.setAdapter(new MatchStatsAdapter(pStats, matchData.matchState, false));
            statsList.setVisibility(View.VISIBLE);
            // A non-empty stats list takes the place of the reports view.
            reportsView.setVisibility(View.GONE);
        } else {
            statsList.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearLiveStats() {
        if ((matchData.getLiveMatchData() != null) && (matchData.getLiveMatchData().result != null)) {
            scoreView.setText(matchData.getLiveMatchData().result.homeTeam.score + ":"
                    + matchData.getLiveMatchData().result.awayTeam.score);
        }
    }

    @Override
    public void handlePlayerEvent(PlayerEvent pPlayerEvent) {
        if (pPlayerEvent instanceof PlayerEvent.Started) {
            PlayerEvent.Started lMatchPlayerEvent = PlayerEvent.Started.class.cast(pPlayerEvent);
            // A start counts only with video enabled; Objects.equal also matches two null ids.
            if (lMatchPlayerEvent.videoEnabled && Objects.equal(lMatchPlayerEvent.position, matchData.matchInfo.matchId)) {
                // Same "now playing" styling that showMatchDetails uses for a live match that is
                // playing.
                actionButton.setBackgroundColor(getResources().getColor(R.color.blue));
                actionButton.setTextColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
                actionButton.setText(getResources().getString(R.string.mth_btn_now_playing));
            }
        } else if (pPlayerEvent instanceof PlayerEvent.Stopped) {
            PlayerEvent.Stopped lMatchPlayerEvent = PlayerEvent.Stopped.class.cast(pPlayerEvent);
            // A stop counts only once playback is complete, and brings back the green "watch"
            // styling.
            if (lMatchPlayerEvent.completed && Objects.equal(lMatchPlayerEvent.position, matchData.matchInfo.matchId)) {
                actionButton.setBackgroundColor(getResources().getColor(R.color.button_green));
                actionButton.setTextColor(getResources().getColor(R.color.blue));
                actionButton.setText(getResources().getString(R.string.mth_btn_watch_just_now));
            }
        }
    }

    @Override
    protected void showMatchDetails() {
        if (matchData.matchState == MatchState.Current) {
            footerLayout.setBackgroundColor(getResources().getColor(R.color.mth_header_background));
            if (matchData.isPlaying) {
                actionButton.setBackgroundColor(getResources().getColor(R.color.blue));
                actionButton.setTextColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
                actionButton.setText(getResources().getString(R.string.mth_btn_now_playing));
            } else {
                actionButton.setTextColor(getResources().getColor(R.color.blue));
                actionButton.setBackgroundColor(getResources().getColor(R.color.button_green));
                actionButton.setText(getResources().getString(R.string.mth_btn_watch_just_now));
            }
            // The dimension is truncated to whole pixels and used on all four sides.
            int lPadding = (int) getResources().getDimension(R.dimen.pseudo_button_padding);
            actionButton.setPadding(lPadding, lPadding, lPadding, lPadding);
            scrollView.setVisibility(View.GONE);
            // INVISIBLE keeps the button's space, so the header layout stays the same in the
            // match-day view.
            actionButton.setVisibility(matchDayView ? View.INVISIBLE : View.VISIBLE);
            statsList.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.mth_header_background));
            // Sets the same text colour as the branch above chose from isPlaying.
            actionButton.setTextColor(getResources().getColor(matchData.isPlaying
                    ? net.norvezo.avo.avoandroid.R.color.white : R.color.blue));
            // White text on the header background colour set just above.
            scoreView.setTextColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
            homeTeamView.setTextColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
            awayTeamView.setTextColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
            startDateView.setTextColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
            endDateView.setTextColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
        } else if (matchData.matchState == MatchState.Upcoming) {
            headerLayout.setBackgroundColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
            homeTeamView.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_general));
            awayTeamView.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_general));
            // The upcoming layout has no progress bar, start or end time, action button, stats or
            // reports; only the scroll area is shown.
            progressBar.setVisibility(View.GONE);
            footerLayout.setBackgroundColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
            startDateView.setVisibility(View.GONE);
            endDateView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            statsList.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            reportsView.setVisibility(View.GONE);
            scoreView.setTypeface(BaseApplication.robotoMediumTypeface);
            SpannableString lSpanString = new SpannableString(DateUtils.formatHourMinuteDate(matchData.getDateFrom()));
            // The first span styles the whole kick-off text; the two spans below cover only the
            // part from the first line break to the end.
            lSpanString.setSpan(new TextAppearanceSpan(BaseApplication.instance,
                            R.style.MatchDay_StartingTime), 0, lSpanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreView.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_general));
            // the part after the line break is shown smaller and in the sub headline colour
            lSpanString.setSpan(new RelativeSizeSpan(0.9f), lSpanString.toString().indexOf('\n'), lSpanString
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lSpanString.setSpan(new ForegroundColorSpan(getResources()
                            .getColor(netm.de.teaserview.R.color.font_color_sub_headline)),
                    lSpanString.toString().indexOf('\n'), lSpanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The spanned text replaces the score, since an upcoming match has no score yet.
            scoreView.setText(lSpanString);

        } else {
            // With a recap video, the button becomes a play button with an icon; without one it
            // shows the "coming" text on the base colours.
            if (matchData.matchInfo.recapVideoAvailable) {
                actionButton.setBackgroundColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
                actionButton.setTextColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.black));
                actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playicon_sm, 0, 0, 0);
                actionButton.setText("Video abspielen");
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View pArg0) {
                        // Posts a play request for this match on the application bus each time the
                        // button is tapped.
                        BaseApplication.bus.post(new PlayRequestEvent(true, matchData, null));

                    }
                });
            } else {

                actionButton.setText(R.string.mth_btn_watch_coming);
                actionButton.setTextColor(getResources().getColor(R.color.white_base));
                actionButton.setBackgroundColor(getResources().getColor(R.color.blue_base));
                int lPadding = (int) getResources().getDimension(R.dimen.pseudo_button_padding);
                // Padding is set only in the no-recap branch; the recap button keeps its layout
                // padding.
                actionButton.setPadding(lPadding, lPadding, lPadding, lPadding);

            }
            headerLayout.setBackgroundColor(getResources().getColor(net.norvezo.avo.avoandroid.R.color.white));
            homeTeamView.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_general));
            awayTeamView.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_general));
            scoreView.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_general));
            // Full progress here is overwritten by the next TimeElapsedEvent, which sets it again
            // from the match times.
            progressBar.setProgress(100);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.background_progressdrawable));
            // The footer is removed entirely, while the start and end times stay INVISIBLE and
            // keep their space.
            footerLayout.setVisibility(View.GONE);
            startDateView.setVisibility(View.INVISIBLE);
            endDateView.setVisibility(View.INVISIBLE);
            statsList.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void showTeamNames() {
        for (Team iTeam : matchData.teams.list) {
            // Teams matching neither id are skipped; if both ids are equal, only the home view is
            // filled because of the else-if.
            if (Objects.equal(iTeam.teamId, homeTeamData.teamId)) {
                loadTeamLogo(iTeam, homeTeamView);
            } else if (Objects.equal(iTeam.teamId, awayTeamData.teamId)) {
                loadTeamLogo(iTeam, awayTeamView);
            }
        }
    }

    /**
     * Picasso resizes the medium logo to the same dimension resource on both axes, giving a square
     * image.
     */
    private void loadTeamLogo(final Team pTeam, final PicassoTopTextView pTextView) {

        BaseApplication.picasso.load(pTeam.mediumLogoUrl)
                .resizeDimen(R.dimen.mth_header_logo_medium, R.dimen.mth_header_logo_medium).into(pTextView);
    }

    /**
     * Sets the team key as label text and loads the small logo beside it, doing nothing once the
     * fragment has no activity or is being detached or removed.
     */
    private void bindTeamLabel(Team team, final TextView teamNameText, final boolean isHomeTeam) {
        if ((getActivity() != null) && !isDetached() && !isRemoving()) {
            // team must be non-null; a teamsById lookup with no entry for this id would fail here.
            teamNameText.setText(team.key);

            // One size is used for both width and height of the scaled logo URL.
            int imageSize = (int) getResources().getDimension(R.dimen.match_day_team_image_padding);
            AbstractTarget lTarget = new AbstractTarget() {

                        @Override
                        public void onBitmapLoaded(Bitmap pBitmap, Picasso.LoadedFrom pFrom) {

                            // The bitmap arrives asynchronously, possibly after the activity has
                            // gone, when getResources would no longer work.
                            if ((getActivity() == null) || getActivity().isFinishing()) {
                                return;
                            }

                            BitmapDrawable lDrawable = new BitmapDrawable(getResources(), pBitmap);

                            // home team logo left of the name, away team logo right of it
                            if (isHomeTeam) {
                                // The drawable goes in the left compound slot for the home team
                                // and in the right slot for the away team.
                                teamNameText.setCompoundDrawablesWithIntrinsicBounds(lDrawable, null, null, null);
                                teamNameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            } else {
                                teamNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, lDrawable, null);
                                teamNameText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            }
                        }

                    };
            // the view keeps the target reachable until the logo has been delivered
            teamNameText.setTag(lTarget);
            // The server scales the image through the URL, so no Picasso resize is needed here.
            BaseApplication.picasso
                    .load(URLUtils.getScaledImageUrl(team.smallLogoUrl, imageSize, imageSize))
                    .into(lTarget);
        }
    }

    @Override
    protected void showTeamDetails() {
        if (!this.isAdded()) {
            return;
        }

        // Clearing first keeps repeated calls from stacking rows.
        if (meetingsTable.getChildCount() > 0) {
            meetingsTable.removeAllViews();
        }

        List<PreMatch.Match.PreviousMeeting> lPreviousMeetings = preMatch.match.previousMeetings;
        // With no previous meetings, the table stays empty and the reports view is left alone.
        if ((lPreviousMeetings != null) && (lPreviousMeetings.size() > 0)) {
            LayoutInflater lLayoutInflater = LayoutInflater.from(BaseApplication.instance);
            // show at most three previous meetings
            for (int i = 0; (i < lPreviousMeetings.size()) && (i < 3); i++) {
                // Inflated with the table as parent but not attached, so the row gets table layout
                // params; addView attaches it below.
                TableRow lMeetingsRow = TableRow.class.cast(lLayoutInflater.inflate(R.layout.row_meeting,
                        meetingsTable, false));
                PreMatch.Match.PreviousMeeting lCurrentMeeting = lPreviousMeetings.get(i);

                // Each meeting needs at least two team entries: index 0 is taken as home, index 1
                // as away.
                PreMatch.Match.PreviousMeeting.TeamData lHomeTeamData = lCurrentMeeting.teamData.get(0);
                PreMatch.Match.PreviousMeeting.TeamData lAwayTeamData = lCurrentMeeting.teamData.get(1);

                TextView lDate = TextView.class.cast(lMeetingsRow.findViewById(R.id.date));
                lDate.setTypeface(BaseApplication.robotoRegularTypeface);
                lDate.setText(DateUtils.formatDottedDate(lCurrentMeeting.matchInfo.date));

                TextView lHometeam = TextView.class.cast(lMeetingsRow.findViewById(R.id.home_team));
                lHometeam.setTypeface(BaseApplication.robotoMediumTypeface);
                lHometeam.setSingleLine();
                bindTeamLabel(teamsById.get(lHomeTeamData.teamId), lHometeam, true);

                TextView lResultText = TextView.class.cast(lMeetingsRow.findViewById(R.id.result));
                lResultText.setTypeface(BaseApplication.robotoMediumTypeface);
                // Scores 2 and 1 give "2:1"; both must be non-null, since Joiner rejects null
                // parts.
                lResultText.setText(Joiner.on(":").join(lHomeTeamData.score, lAwayTeamData.score));

                TextView lAwayTeamText = TextView.class.cast(lMeetingsRow.findViewById(R.id.away_team));
                lAwayTeamText.setTypeface(BaseApplication.robotoMediumTypeface);
                lAwayTeamText.setSingleLine();
                bindTeamLabel(teamsById.get(lAwayTeamData.teamId), lAwayTeamText, false);

                // Odd indices are shaded: of rows 0, 1, 2, only the second is.
                if ((i % 2) == 1) {
                    lMeetingsRow.setBackgroundColor(Color.parseColor("#F4F4F4"));
                }

                meetingsTable.addView(lMeetingsRow);
            }
            // Text is replaced only when reports exist; otherwise whatever text the view already
            // held is shown.
            reportsView.setVisibility(View.VISIBLE);
            if ((preMatch.match.editorial != null) && (preMatch.match.editorial.reports != null)
                    && (preMatch.match.editorial.reports.size() > 0)) {
                String lReportString = Joiner.on('\n').join(preMatch.match.editorial.reports);
                reportsView.setText(Html.fromHtml(lReportString));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        matchDayView = getArguments().getBoolean("MatchDayView", false);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
        View lRootView = pInflater.inflate(R.layout.fragment_match_details_metabox, pContainer, false);

        scoreView = TextView.class.cast(lRootView.findViewById(R.id.score));
        homeTeamView = PicassoTopTextView.class.cast(lRootView.findViewById(R.id.team1Name));
        awayTeamView = PicassoTopTextView.class.cast(lRootView.findViewById(R.id.team2Name));
        startDateView = TextView.class.cast(lRootView.findViewById(R.id.startDate));
        endDateView = TextView.class.cast(lRootView.findViewById(R.id.endDate));
        actionButton = TextView.class.cast(lRootView.findViewById(R.id.actionButton));
        reportsView = TextView.class.cast(lRootView.findViewById(R.id.reports));
        statsList = ListView.class.cast(lRootView.findViewById(R.id.stats));
        meetingsTable = TableLayout.class.cast(lRootView.findViewById(R.id.previous_meetings));
        headerLayout = LinearLayout.class.cast(lRootView.findViewById(R.id.header_metabox));
        footerLayout = LinearLayout.class.cast(lRootView.findViewById(R.id.footer_metabox));
        scrollView = ScrollView.class.cast(lRootView.findViewById(R.id.botom_metabox));
        progressBar = ProgressBar.class.cast(lRootView.findViewById(R.id.progressBar));

        startDateView.setTypeface(BaseApplication.robotoLightTypeface);
        endDateView.setTypeface(BaseApplication.robotoLightTypeface);
        homeTeamView.setTypeface(BaseApplication.robotoRegularTypeface);
        awayTeamView.setTypeface(BaseApplication.robotoRegularTypeface);
        actionButton.setTypeface(BaseApplication.robotoRegularTypeface);
        reportsView.setTypeface(BaseApplication.robotoRegularTypeface);
        scoreView.setTypeface(BaseApplication.robotoMediumTypeface);
        // Progress comes from the match start, the match end and the injected TimeService clock,
        // the same as in onTimeElapsedEvent.
        progressBar.setProgress(DateUtils.percentageOfTime(matchData.getDateFrom(), matchData.getDateTo(),
                BaseApplication.objectGraph.get(TimeService.class).currentTime()));

        initMatchDetails();

        return lRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseApplication.bus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.bus.unregister(this);
    }

    @Subscribe
    public void onTimeElapsedEvent(TimeElapsedEvent pTimeElapsedEvent) {
        progressBar.setProgress(DateUtils.percentageOfTime(matchData.getDateFrom(), matchData.getDateTo(),
                BaseApplication.objectGraph.get(TimeService.class).currentTime()));
    }

}
