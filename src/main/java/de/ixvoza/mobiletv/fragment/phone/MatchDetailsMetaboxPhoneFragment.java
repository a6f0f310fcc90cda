/*
 * Renders the phone layout of a match detail screen, with three layouts chosen by match state. A
 * live match gets the player area and stats list. An upcoming match gets a header, the pre-match
 * report and up to six previous meetings. A finished match gets the recap video. The show and
 * clear overrides fill views bound in onCreateView, using inherited fields such as matchData,
 * preMatch, teamsById, homeTeamData and awayTeamData. Between onAttach and onDetach the fragment
 * listens on the application event bus for player events, fullscreen commands and reminder
 * toggles. reminderId and the three reminder observers keep the stored reminder and the action
 * bar's reminder state in step.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.google.api.client.repackaged.com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.MatchStatsAdapter;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.event.MatchReminderChangeEvent;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.fragment.MatchDetailsMetaboxBaseFragment;
import de.ixvoza.mobiletv.fragment.PlayerControlsFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.MatchStat;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.PreMatch;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.model.Team;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.URLUtils;

import java.util.List;

import rx.Observer;

public class MatchDetailsMetaboxPhoneFragment extends MatchDetailsMetaboxBaseFragment {

    /**
     * Hosts the player controls. It is shown for live and finished matches, hidden when stats are
     * null, and resized by fullscreen commands in onPlayerCommand.
     */
    private FrameLayout playerContainer;

    /**
     * Carries the score header added by showScoreHeader above the rows of the MatchStatsAdapter.
     * It is swapped against scrollView by showMatchDetails.
     */
    private ListView statsList;

    /**
     * A preview shown with playButton when a finished match has a recap but the user is not logged
     * in. Both are shown again whenever a Stopped player event arrives.
     */
    private ImageView recapImage;

    private ImageView playButton;

    /**
     * The activity's action bar, not part of this fragment's layout. It is hidden in fullscreen
     * and restored when fullscreen ends.
     */
    private View toolbarView;

    private ScrollView scrollView;

    /**
     * Rebuilt from scratch by showTeamDetails as rows of two previous meetings separated by
     * one-dip divider rows.
     */
    private TableLayout meetingsTable;

    /**
     * Shows the editorial reports parsed as HTML, or the no-info string when there are none.
     */
    private DocumentView reportView;

    /**
     * Set to true whenever a PlayRequestEvent is posted from this fragment. It is cleared by a
     * matching Started event or a completed matching Stopped event.
     */
    private boolean playRequested;

    private TextView unavailableText;

    private View detailsContainer;

    private TextView headerText;

    /**
     * Inflated lazily on the first showScoreHeader call. The null check keeps later calls from
     * adding a second header to statsList.
     */
    private View headerView;

    /**
     * The upcoming-match header that bindUpcomingHeader fills. It is visible only when the match
     * is upcoming.
     */
    private View matchHeaderView;

    /**
     * The id of the stored reminder for this match, with -1 meaning none. onReminderChange reads
     * it to decide between adding and removing.
     */
    private int reminderId = -1;

    /**
     * Each reminder observer casts the host to MainActivity and skips the action bar update when
     * the fragment is no longer attached.
     */
    private final Observer<ReminderEvent> setReminderObserver = new AbstractObserver() {
        @Override
        public void onNext(final Object event) {
            // The raw observer receives Object, so this cast relies on addReminder emitting
            // ReminderEvent values.
            handleReminderSet((ReminderEvent) event);
        }

        public void handleReminderSet(final ReminderEvent event) {
            // Keeping the new id lets the next MatchReminderChangeEvent remove this reminder
            // instead of adding another one.
            reminderId = event.reminderId;
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.getActionBarManager().setReminderSelected(true);
            }
        }
    };

    /**
     * Runs after removeReminder emits. It resets reminderId to -1 so the next toggle adds a fresh
     * reminder; the emitted Integer is cast but not otherwise used.
     */
    private final Observer<Integer> clearReminderObserver = new AbstractObserver() {
        @Override
        public void onNext(final Object event) {
            handleReminderRemoved((Integer) event);
        }

        public void handleReminderRemoved(final Integer event) {
            reminderId = -1;
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.getActionBarManager().setReminderSelected(false);
            }
        }
    };

    private final Observer<Reminder> loadReminderObserver = new AbstractObserver() {
        @Override
        public void onNext(final Object event) {
            handleReminderLoaded((Reminder) event);
        }

        public void handleReminderLoaded(final Reminder event) {
            // A null emission means no reminder was found and maps to -1, so the action bar marks
            // the reminder as selected only when an id came back.
            reminderId = event == null ? -1 : event.id;
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.getActionBarManager().setReminderSelected(reminderId != -1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_details_phone, container, false);

        // The action bar is looked up through the host activity, so this method assumes the
        // fragment is already attached.
        toolbarView = getActivity().findViewById(R.id.action_bar);

        statsList = ListView.class.cast(view.findViewById(R.id.match_details_stats_list));
        meetingsTable = TableLayout.class.cast(view.findViewById(R.id.match_details_meetings_table));
        scrollView = ScrollView.class.cast(view.findViewById(R.id.match_details_pager));
        headerText = TextView.class.cast(view.findViewById(R.id.match_details_header_title));
        reportView = DocumentView.class.cast(view.findViewById(R.id.match_details_header_report));
        playerContainer = FrameLayout.class.cast(view.findViewById(R.id.controls_fragment_container));
        recapImage = ImageView.class.cast(view.findViewById(R.id.recap_image));
        playButton = ImageView.class.cast(view.findViewById(R.id.play_button));
        unavailableText = TextView.class.cast(view.findViewById(R.id.match_details_unavailable));

        matchHeaderView = view.findViewById(R.id.match_details_upcoming_header);
        detailsContainer = view.findViewById(R.id.match_details_container);

        headerText.setTypeface(BaseApplication.robotoLightTypeface);

        // Only upcoming matches look up a stored reminder. The result arrives through
        // loadReminderObserver and may update reminderId and the action bar after the view has
        // been returned.
        if (matchData.matchState == MatchState.Upcoming) {
            ReminderController.findReminder(String.valueOf(matchData.matchInfo.matchId)).subscribe(loadReminderObserver);
        }

        return view;
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned, but before any
     * saved state has been restored in to the view.
     *
     * @param view
     *            The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState
     *            If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initMatchDetails is inherited. It runs only after onCreateView has assigned every view
        // field, which the overrides below dereference without null checks.
        initMatchDetails();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The @Subscribe methods of this class receive bus events only between this registration
        // and the unregister call in onDetach.
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (DimensionUtils.isTablet()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getActionBarManager().setControlsVisibility(false,
                matchData.matchState == MatchState.Upcoming, false, matchData.matchState != MatchState.Upcoming);
    }

    @Override
    public void showLoading(final boolean active) {
        // When loading ends, the no-info text becomes the default. showNoPreviousMeetings or
        // showTeamDetails may later replace it with the joined reports.
        if (!active) {
            reportView.setText(getString(R.string.mth_team_stats_noinfo));
            reportView.setVisibility(View.VISIBLE);
        } else {
            reportView.setVisibility(View.GONE);
        }

        // Fills the upcoming header's names, logos and start time as soon as the loading state
        // changes, without waiting for meeting data.
        if (matchData.matchState == MatchState.Upcoming) {
            bindUpcomingHeader(matchHeaderView);
        }
    }

    @Override
    public void showNoPreviousMeetings() {
        if (matchData.matchState == MatchState.Upcoming) {
            bindUpcomingHeader(matchHeaderView);
        }

        reportView.setVisibility(View.VISIBLE);

        // A null editorial, a null reports list or an empty one all fall back to the no-info
        // string. Html.fromHtml treats the newline separators as plain whitespace, so visible
        // breaks between reports must come from their own markup.
        if (preMatch.match.editorial != null && preMatch.match.editorial.reports != null && preMatch.match.editorial.reports.size() > 0) {
            String reports = Joiner.on('\n').join(preMatch.match.editorial.reports);
            reportView.setText(Html.fromHtml(reports));
        } else {
            reportView.setText(getString(R.string.mth_team_stats_noinfo));
        }
    }

    @Override
    public void showTeamHeaders() {
        showScoreHeader();
    }

    @Override
    public void showMatchStats(final List<MatchStat> stats) {
        // Null stats hide both the list and the player area. An empty but non-null list still
        // shows them, with only the score header.
        if (stats != null) {
            showScoreHeader();
            statsList.setAdapter(new MatchStatsAdapter(stats, matchData.matchState, false));

            statsList.setVisibility(View.VISIBLE);
            playerContainer.setVisibility(View.VISIBLE);
        } else {
            statsList.setVisibility(View.GONE);
            playerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showTeamDetails() {
        // Returns before getResources and getActivity are used below, since both need the fragment
        // to be attached.
        if (!isAdded()) {
            return;
        }

        // Clearing first makes a repeated call rebuild the table instead of appending duplicate
        // rows.
        if (meetingsTable.getChildCount() > 0) {
            meetingsTable.removeAllViews();
        }

        List<PreMatch.Match.PreviousMeeting> meetings = preMatch.match.previousMeetings;

        if (meetings != null && meetings.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(BaseApplication.instance);
            // each row shows two meetings, at most six meetings in total
            for (int i = 0; i < meetings.size() && i < 6; i += 2) {
                TableRow row = TableRow.class
                        .cast(inflater.inflate(R.layout.row_previous_meetings, meetingsTable, false));

                PreMatch.Match.PreviousMeeting meeting = meetings.get(i);
                // Each meeting must have at least two teamData entries. Entry 0 is shown on the
                // home side and entry 1 on the guest side.
                PreMatch.Match.PreviousMeeting.TeamData firstTeam = meeting.teamData.get(0);
                PreMatch.Match.PreviousMeeting.TeamData secondTeam = meeting.teamData.get(1);

                TextView homeTeamText = TextView.class.cast(row.findViewById(R.id.previous_meeting_team_home1));
                homeTeamText.setTypeface(BaseApplication.robotoBoldTypeface);
                homeTeamText.setSingleLine();

                // Every team id in a meeting must be in teamsById, because loadTeamLogo reads the
                // team's key and logo URL.
                loadTeamLogo(teamsById.get(firstTeam.teamId), homeTeamText, true);

                TextView scoreText = TextView.class.cast(row.findViewById(R.id.previous_meeting_score1));
                scoreText.setTypeface(BaseApplication.robotoBoldTypeface);
                // Produces text such as "2:1", with the first team's score before the second
                // team's. Guava's Joiner rejects null elements, so both scores must be non-null.
                scoreText.setText(Joiner.on(":").join(firstTeam.score, secondTeam.score));

                TextView guestTeamText = TextView.class.cast(row.findViewById(R.id.previous_meeting_team_guest1));
                guestTeamText.setTypeface(BaseApplication.robotoBoldTypeface);
                guestTeamText.setSingleLine();

                loadTeamLogo(teamsById.get(secondTeam.teamId), guestTeamText, false);

                // The second slot is filled only when a next meeting exists. With three meetings
                // and i = 2, the check 2 < 2 fails, so the second half of that row keeps its
                // layout defaults.
                if (i < meetings.size() - 1) {
                    meeting = meetings.get(i + 1);
                    firstTeam = meeting.teamData.get(0);
                    secondTeam = meeting.teamData.get(1);

                    homeTeamText = (TextView) row.findViewById(R.id.previous_meeting_team_home2);
                    homeTeamText.setTypeface(BaseApplication.robotoBoldTypeface);
                    homeTeamText.setSingleLine();

                    loadTeamLogo(teamsById.get(firstTeam.teamId), homeTeamText, true);

                    scoreText = (TextView) row.findViewById(R.id.previous_meeting_score2);
                    scoreText.setTypeface(BaseApplication.robotoBoldTypeface);
                    scoreText.setText(Joiner.on(":").join(firstTeam.score, secondTeam.score));

                    guestTeamText = (TextView) row.findViewById(R.id.previous_meeting_team_guest2);
                    guestTeamText.setTypeface(BaseApplication.robotoBoldTypeface);
                    guestTeamText.setSingleLine();

                    loadTeamLogo(teamsById.get(secondTeam.teamId), guestTeamText, false);
                }

                // Within the values 0, 2 and 4, only i = 2 gives a remainder of 2, so only the
                // middle row gets the light gray background.
                if (i % 4 == 2) {
                    row.setBackgroundColor(getResources().getColor(R.color.gray_light));
                }

                meetingsTable.addView(row);

                // Adds dividers after the rows started at i = 0 and i = 2 but not after the third.
                // A single row is still followed by one divider.
                if (i <= 2) {
                    // Converts 1 dip to pixels for the current screen; at a density of 3.0 this
                    // gives 3 px.
                    final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources()
                            .getDisplayMetrics());
                    TableRow line = new TableRow(getActivity()) {
                        {
                            setBackgroundColor(getResources().getColor(R.color.divider_meeting));
                            setMinimumHeight(height);
                        }
                    };
                    meetingsTable.addView(line, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, height));
                }
            }

            // Reports are applied only when at least one meeting exists. With meetings but no
            // reports, reportView becomes visible and keeps whatever text it already had, such as
            // the no-info string from showLoading.
            reportView.setVisibility(View.VISIBLE);
            if (preMatch.match.editorial != null && preMatch.match.editorial.reports != null
                    && preMatch.match.editorial.reports.size() > 0) {
                String reports = Joiner.on('\n').join(preMatch.match.editorial.reports);
                reportView.setText(Html.fromHtml(reports));
            }
        }
    }

    /**
     * Shows the team key at once, then loads the logo off the main thread and attaches it beside
     * the text: on the left with left gravity for the home side, on the right with right gravity
     * for the guest side.
     */
    private void loadTeamLogo(final Team team, final TextView text, final boolean alignLeft) {
        // Skips all work once the fragment has no activity, is detached or is being removed, since
        // getResources would need an attached fragment.
        if (getActivity() == null || isDetached() || isRemoving()) {
            return;
        }

        // Each call also rebinds the upcoming header from matchData, once per team of each meeting
        // shown.
        bindUpcomingHeader(matchHeaderView);
        text.setText(team.key);

        // The dimension is converted to pixels and used as both the width and the height requested
        // from the scaled image URL.
        final int size = (int) getResources().getDimension(R.dimen.previous_meeting_logo_size);

        // doInBackground runs off the UI thread and onPostExecute runs back on it, so only
        // onLogoLoaded touches the TextView.
        new AsyncTask<Void, Void, BitmapDrawable>() {

            @Override
            protected void onPostExecute(BitmapDrawable drawable) {
                onLogoLoaded(drawable);
            }

            @Override
            protected BitmapDrawable doInBackground(Void... params) {
                return loadLogo(params);
            }

            protected BitmapDrawable loadLogo(Void... params) {
                BitmapDrawable drawable;
                try {
                    // Picasso's get() blocks until the bitmap is loaded, which is why it runs
                    // inside doInBackground.
                    drawable = new BitmapDrawable(getResources(), BaseApplication.picassoInstance
                            .load(URLUtils.getScaledImageUrl(team.mediumLogoUrl, size, size)).get());
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } catch (Exception ex) {
                    drawable = null;
                }
                return drawable;
            }

            protected void onLogoLoaded(BitmapDrawable drawable) {
                if (alignLeft) {
                    text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }
            }
        }.execute();
    }

    @Override
    protected void showTeamNames() {
        showScoreHeader();
    }

    @Override
    protected void showMatchDetails() {
        // A live match starts its stream at once and shows stats with the player area. An upcoming
        // match shows the scrolling pre-match content, and any other state is handled as finished.
        if (matchData.matchState == MatchState.Current) {
            playRequested = true;
            PlayerControlsFragment playerControlsFragment = (PlayerControlsFragment) getActivity()
                    .getSupportFragmentManager().findFragmentByTag(Tags.playerControlsTag);
            // If no player controls fragment exists yet, the fullscreen preference is reset to
            // false. commit() writes it synchronously, before the play request is posted.
            if (playerControlsFragment == null) {
                PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit()
                        .putBoolean(Constants.playerFullscreenKey, false).commit();
            }
            // The first PlayRequestEvent argument is false for the live stream here and true in
            // both recap branches below.
            BaseApplication.eventBus.post(new PlayRequestEvent(false, matchData, null));
            scrollView.setVisibility(View.GONE);
            statsList.setVisibility(View.VISIBLE);
            playerContainer.setVisibility(View.VISIBLE);
            matchHeaderView.setVisibility(View.GONE);
            unavailableText.setVisibility(View.GONE);
        } else if (matchData.matchState == MatchState.Upcoming) {
            statsList.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.GONE);
            playerContainer.setVisibility(View.GONE);
            matchHeaderView.setVisibility(View.VISIBLE);
            unavailableText.setVisibility(View.GONE);
        } else {
            // A logged-in user with a recap available starts playback immediately. A logged-out
            // user sees the preview and play button instead, and a match without a recap shows the
            // unavailable text.
            if (matchData.matchInfo.recapVideoAvailable && UserController.isLoggedIn()) {
                recapImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                playRequested = true;
                BaseApplication.eventBus.post(new PlayRequestEvent(true, matchData, null));
                unavailableText.setVisibility(View.GONE);
            } else if (matchData.matchInfo.recapVideoAvailable && !UserController.isLoggedIn()) {
                recapImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                unavailableText.setVisibility(View.GONE);
            } else {
                recapImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                unavailableText.setVisibility(View.VISIBLE);
            }

            // The listener is installed in every finished-match branch, including the ones where
            // the button is hidden.
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playRequested = true;
                    BaseApplication.eventBus.post(new PlayRequestEvent(true, matchData, null));
                    unavailableText.setVisibility(View.GONE);
                }
            });

            statsList.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            playerContainer.setVisibility(View.VISIBLE);
            matchHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearLiveStats() {
        // Refreshes whichever header matches the state: the upcoming header for upcoming matches,
        // otherwise the score header.
        if (matchData.matchState == MatchState.Upcoming) {
            bindUpcomingHeader(matchHeaderView);
        } else {
            showScoreHeader();
        }
    }

    @Override
    public void handlePlayerEvent(PlayerEvent event) {
    }

    private void showScoreHeader() {
        if (headerView == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            headerView = inflater.inflate(R.layout.header_match_stats, statsList, false);
            statsList.addHeaderView(headerView);
        }

        TextView homeTeamText = (TextView) headerView.findViewById(R.id.match_stats_home_team);
        TextView awayTeamText = (TextView) headerView.findViewById(R.id.match_stats_away_team);
        ImageView homeLogoImage = (ImageView) headerView.findViewById(R.id.match_stats_home_team_logo);
        ImageView awayLogoImage = (ImageView) headerView.findViewById(R.id.match_stats_away_team_logo);
        TextView scoreText = (TextView) headerView.findViewById(R.id.match_stats_score);

        homeTeamText.setTypeface(BaseApplication.robotoMediumTypeface);
        awayTeamText.setTypeface(BaseApplication.robotoMediumTypeface);

        // Matches teams to the home and away data by teamId. Objects.equal tolerates null ids, and
        // teams that are neither home nor away are ignored.
        for (Team team : matchData.teams.list) {
            if (Objects.equal(team.teamId, homeTeamData.teamId)) {
                homeTeamText.setText(team.name);
                BaseApplication.picassoInstance.load(team.mediumLogoUrl).into(homeLogoImage);
            } else if (Objects.equal(team.teamId, awayTeamData.teamId)) {
                awayTeamText.setText(team.name);
                BaseApplication.picassoInstance.load(team.mediumLogoUrl).into(awayLogoImage);
            }
        }

        // A live result is preferred. Otherwise the stored scores are used with null shown as "0",
        // so a home score of 2 and a null away score give "2:0".
        if (matchData.getLiveMatchData() != null && matchData.getLiveMatchData().result != null) {
            scoreText.setText(matchData.getLiveMatchData().result.homeTeam.score + ":"
                    + matchData.getLiveMatchData().result.awayTeam.score);
        } else {
            scoreText.setText((homeTeamData.score == null ? "0" : homeTeamData.score) + ":"
                    + (awayTeamData.score == null ? "0" : awayTeamData.score));
        }
    }

    /**
     * The given view must contain every id looked up below. Both the time and date texts are
     * derived from matchData.getDateFrom().
     */
    private void bindUpcomingHeader(final View view) {
        TextView homeTeamText = (TextView) view.findViewById(R.id.match_stats_home_team);
        TextView awayTeamText = (TextView) view.findViewById(R.id.match_stats_away_team);
        ImageView homeLogoImage = (ImageView) view.findViewById(R.id.match_stats_home_team_logo);
        ImageView awayLogoImage = (ImageView) view.findViewById(R.id.match_stats_away_team_logo);
        TextView dateText = (TextView) view.findViewById(R.id.match_stats_start_time);
        TextView timeText = (TextView) view.findViewById(R.id.match_stats_date);

        for (Team team : matchData.teams.list) {
            if (Objects.equal(team.teamId, homeTeamData.teamId)) {
                homeTeamText.setText(team.name);
                BaseApplication.picassoInstance.load(team.mediumLogoUrl).into(homeLogoImage);
            } else if (Objects.equal(team.teamId, awayTeamData.teamId)) {
                awayTeamText.setText(team.name);
                BaseApplication.picassoInstance.load(team.mediumLogoUrl).into(awayLogoImage);
            }
        }

        timeText.setText(DateUtils.formatWeekdayTimeShort(matchData.getDateFrom()));
        dateText.setText(DateUtils.formatDayMonthAlt(matchData.getDateFrom()));

        homeTeamText.setTypeface(BaseApplication.robotoMediumTypeface);
        awayTeamText.setTypeface(BaseApplication.robotoMediumTypeface);
        timeText.setTypeface(BaseApplication.robotoBoldTypeface);
        dateText.setTypeface(BaseApplication.robotoLightTypeface);
    }

    @Subscribe
    public void onPlayerEvent(final PlayerEvent event) {
        // Only a started video whose position equals this match's id marks the match as playing
        // and clears the pending request.
        if (event instanceof PlayerEvent.Started) {
            PlayerEvent.Started started = PlayerEvent.Started.class.cast(event);
            if (started.videoEnabled && Objects.equal(started.position, matchData.matchInfo.matchId)) {
                matchData.isPlaying = true;
                playRequested = false;
            }
        } else if (event instanceof PlayerEvent.Stopped) {
            PlayerEvent.Stopped stopped = PlayerEvent.Stopped.class.cast(event);
            if (stopped.completed && Objects.equal(stopped.position, matchData.matchInfo.matchId)) {
                matchData.isPlaying = false;
                playRequested = false;

            }
            // Runs for every Stopped event, even one for another match or one that did not
            // complete.
            recapImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onPlayerCommand(final PlayerCommand command) {
        if (command instanceof PlayerCommand.FullScreen) {
            PlayerCommand.FullScreen fullScreen = PlayerCommand.FullScreen.class.cast(command);
            if (fullScreen.enabled) {
                // The cast requires the container's parent to supply margin layout params.
                // Fullscreen fills the parent and hides the toolbar and details so only the player
                // stays visible.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerContainer.setLayoutParams(params);
                toolbarView.setVisibility(View.GONE);
                detailsContainer.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
                params.width = DimensionUtils.getScreenWidth(getActivity());
                // 16:9 player area
                params.height = (int) (params.width * 0.5625f);
                playerContainer.setLayoutParams(params);
                toolbarView.setVisibility(View.VISIBLE);
                detailsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onReminderChange(final MatchReminderChangeEvent event) {
        // Toggles on the current reminderId. The observers update it only after the controller
        // emits its result.
        if (reminderId == -1) {
            ReminderController.addReminder(matchData).subscribe(setReminderObserver);
        } else {
            ReminderController.removeReminder(reminderId).subscribe(clearReminderObserver);
        }
    }

}
