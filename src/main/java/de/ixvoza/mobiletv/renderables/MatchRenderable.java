/*
 * Renders one match as a list row and keeps that row current. The constructor starts loading both
 * teams and this match's reminder, and registers on the event bus. The observers and @Subscribe
 * handlers write into the shared matchData, homeTeam/awayTeam and reminderId fields, then call
 * notifyDataSetChanged so the adapter rebinds through getView. getView picks visibilities, score
 * text and the play button's drawable level from the match state. onClick reads that level back to
 * choose between play and stop, and uses reminderId to choose between adding and removing a
 * reminder. Once renderContent unregisters from the bus, live result, player and reminder events
 * stop reaching this row.
 */
package de.ixvoza.mobiletv.renderables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.controller.ConferenceController;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.controller.TeamController;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.event.LiveResultUpdatedEvent;
import de.ixvoza.mobiletv.event.LiveStartRequest;
import de.ixvoza.mobiletv.event.NavigateToMatchDetailsCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReminderAddedEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.ReminderRemovedEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.interfaces.BundesRenderable;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.model.Team;
import de.ixvoza.mobiletv.model.TeamData;
import de.ixvoza.mobiletv.model.Teams;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DateUtils;

import java.util.List;

import net.norvezo.avo.avoandroid.R;


import rx.Observer;

@SuppressWarnings("PublicField")
public class MatchRenderable implements View.OnClickListener, BundesRenderable {

	private final Context context;
	private final LayoutInflater inflater;
	private final MatchData matchData;
	private final TeamData homeTeamData;
	private final TeamData awayTeamData;
	private boolean compact;
	private final BaseAdapter adapter;
	/**
	 * -1 means no reminder is known for this match. Any other value is the id passed to
	 * removeReminder, and it selects drawable level 1 on upcoming rows.
	 */
	private int reminderId;
	/**
	 * homeTeam and awayTeam stay null until teamsObserver finds a team whose teamId matches.
	 * getView skips logos and names while either one is null.
	 */
	private Team homeTeam;
	private Team awayTeam;

	/**
	 * Receives the asynchronous result of loadTeamsByIds and resolves the home and away Team
	 * objects from it by id.
	 */
	private final Observer<Teams> teamsObserver = new AbstractObserver<Teams>() {
		@Override
		public void onNext(Teams teams) {
			onTeamsUpdated(teams);
		}

		// teamsLoaded is set before any matching, so isEnabled turns true even when one id is not
		// found. Each team is checked against both ids, so if an id appears twice, the later entry
		// wins.
		public void onTeamsUpdated(Teams teams) {
			matchData.teams = teams;
			teamsLoaded = true;
			for (Team team : teams.list) {
				if (team.teamId.equals(homeTeamData.teamId)) {
					homeTeam = team;
				}
				if (team.teamId.equals(awayTeamData.teamId)) {
					awayTeam = team;
				}
			}
			// Only when both teams are found is the list rewritten to exactly [home, away]. For
			// example, a loaded list [away, other, home] becomes [home, away]. The list is cleared
			// only after the loop, because it is the same list the loop just walked.
			if(homeTeam != null && awayTeam != null) {
				final List<Team> list = matchData.teams.list;
				list.clear();
				list.add(homeTeam);
				list.add(awayTeam);
				adapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Receives the result of addReminder. The stored id makes the next click on an upcoming row
	 * remove this reminder.
	 */
	private final Observer<ReminderEvent> reminderEventObserver = new AbstractObserver<ReminderEvent>() {
		@Override
		public void onNext(ReminderEvent reminderEvent) {
			onReminderChanged(reminderEvent);
		}

		public void onReminderChanged(ReminderEvent reminderEvent) {
			reminderId = reminderEvent.reminderId;
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Receives the result of removeReminder. The value it gets is ignored, and the row goes back
	 * to having no reminder.
	 */
	private final Observer<Integer> reminderCancelObserver = new AbstractObserver<Integer>() {
		@Override
		public void onNext(Integer integer) {
			onReminderCancelled(integer);
		}

		public void onReminderCancelled(Integer integer) {
			reminderId = -1;
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Receives the result of findReminder, both on construction and after any reminder is added or
	 * removed.
	 */
	private final Observer<Reminder> reminderObserver = new AbstractObserver<Reminder>() {
		@Override
		public void onNext(Reminder reminder) {
			onReminderLoaded(reminder);
		}

		public void onReminderLoaded(Reminder reminder) {
			// A null result maps to -1, the same no-reminder marker used everywhere else in this
			// class.
			reminderId = reminder == null ? -1 : reminder.id;

			// Only upcoming rows show the reminder state, so other rows are not rebound here.
			if (matchData.matchState == MatchState.Upcoming) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Gates isEnabled, so the row can't be selected until the team lookup has delivered.
	 */
	private boolean teamsLoaded;
	private boolean selected;
	/**
	 * Decides what a click on a finished match does: play its recap in place, or navigate to the
	 * match details.
	 */
	private final boolean recapMode;
	private final int matchId;

	/**
	 * matchData.teamDataList must hold at least two entries, with index 0 as home and index 1 as
	 * away. Otherwise get throws. Because the bus registration happens here, events can arrive
	 * before the first getView.
	 */
	public MatchRenderable(final Context context, final MatchData matchData, final boolean compact, final BaseAdapter adapter, final boolean recapMode) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.matchData = matchData;
		matchId = matchData.matchInfo.matchId;
		this.compact = compact;
		this.adapter = adapter;
		this.recapMode = recapMode;
		reminderId = -1;

		homeTeamData = matchData.teamDataList.get(0);
		awayTeamData = matchData.teamDataList.get(1);

		// The lookup is asynchronous, so teamsObserver may fire after this row has already been
		// bound.
		TeamController.loadTeamsByIds(new Integer[]{homeTeamData.teamId, awayTeamData.teamId}, teamsObserver);
		BaseApplication.eventBus.register(this);
		// The reminder is looked up by the match id converted to a string.
		ReminderController.findReminder(String.valueOf(matchData.matchInfo.matchId)).subscribe(reminderObserver);
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		// A new layout and ViewHolder are created only when the adapter has no view to recycle.
		// Otherwise the holder stored in the tag is reused.
		if (view == null) {
			view = inflater.inflate(R.layout.bundes_list_item, parent, /*attachToRoot*/false);
			view.setTag(new ViewHolder(view));
		}

		final ViewHolder holder = (ViewHolder) view.getTag();
		// Set on every bind, because a recycled holder may last have shown a different match.
		holder.matchId = matchData.matchInfo.matchId;

		//colors are applied on every bind, depending on playback and match state
		applyColors(holder, view, matchData.isPlaying, matchData.matchState == MatchState.Current);

		// Logos and names are written only once both teams are resolved. Until then, these views
		// keep whatever they already held.
		if (homeTeam != null && awayTeam != null) {
			//team logos and short names

			BaseApplication.picassoInstance.load(homeTeam.mediumLogoUrl).into(holder.homeLogo);
			BaseApplication.picassoInstance.load(awayTeam.mediumLogoUrl).into(holder.awayLogo);
			holder.homeName.setText(homeTeam.key);
			holder.awayName.setText(awayTeam.key);
		}

		// This instance is the button's listener, so onClick always acts on this row's matchData.
		holder.playButton.setOnClickListener(this);

		// Each branch sets every visibility it depends on, because a recycled view carries the
		// state of whatever row used it last. These branches run after applyColors, so their
		// progressBar visibility replaces the one applyColors chose.
		switch (matchData.matchState) {

			case Passed:

				holder.dateText.setVisibility(View.GONE);
				holder.timeText.setVisibility(View.GONE);
				holder.timeRange.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.statusText.setVisibility(View.GONE);
				holder.scoreText.setVisibility(View.VISIBLE);
				holder.channelLogo.setImageResource(R.drawable.ic_live_sender);
				// The replay drawable is a level list: level 1 means playing, 0 means a recap is
				// available, and 2 means neither. onClick treats level 0 as a play request.
				holder.playButton.setImageResource(R.drawable.bundesliga_replay_selector);

				if (matchData.isPlaying) {

					LevelListDrawable.class.cast(holder.playButton.getDrawable()).setLevel(1);
				}
				else if (matchData.matchInfo.recapVideoAvailable) {

					LevelListDrawable.class.cast(holder.playButton.getDrawable()).setLevel(0);
				}
				else {
					LevelListDrawable.class.cast(holder.playButton.getDrawable()).setLevel(2);
				}

				// A missing score is shown as 0. For example, home "2" and away null gives "2:0".
				holder.scoreText.setText((homeTeamData.score != null ? homeTeamData.score : "0") + ":" + (awayTeamData.score != null ? awayTeamData.score : "0"));
				holder.scoreText.setTypeface(BaseApplication.robotoRegularTypeface);
				break;
			case Current:

				holder.dateText.setVisibility(View.GONE);
				holder.timeText.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.scoreText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.timeRange.setVisibility(View.VISIBLE);

				// The clock comes from the object graph's TimeService and is read fresh on each
				// bind.
				final TimeService currentTime = BaseApplication.objectGraph.get(TimeService.class);

				holder.playButton.setImageResource(R.drawable.bundesliga_replay_selector);

				if (matchData.isPlaying) {

					LevelListDrawable.class.cast(holder.playButton.getDrawable()).setLevel(1);
				}
				else {
					LevelListDrawable.class.cast(holder.playButton.getDrawable()).setLevel(0);
				}

				// The fill reflects where the current time falls between the match start and end,
				// as computed by DateUtils.percentageOfTime.
				holder.progressBar.setProgress(DateUtils.percentageOfTime(matchData.getDateFrom(), matchData.getDateTo(), currentTime.currentTime()));

				// Before any live result arrives, the score reads 0:0 and the status text is
				// cleared.
				if (matchData.getLiveMatchData() == null) {

					holder.scoreText.setText("0:0");
					holder.statusText.setText("");
				}
				else {
					holder.scoreText.setText(matchData.getLiveMatchData().result.homeTeam.score + ":" + matchData.getLiveMatchData().result.awayTeam.score);
				}

				holder.scoreText.setTypeface(BaseApplication.robotoBoldTypeface);
				holder.timeRange.setText(DateUtils.formatHourMinute(matchData.getDateFrom()) + "-" + DateUtils.formatHourMinute(matchData.getDateTo()));
				// The channel logo falls back to the bundled live icon when there is no stream
				// info or it has no channelLogoUrl2.
				if (matchData.getMatchStreamInfo() != null) {
					if(matchData.getMatchStreamInfo().channelLogoUrl2 == null) {
						BaseApplication.picassoInstance.load(R.drawable.ic_live_sender).into(holder.channelLogo);
					}
					else {
						BaseApplication.picassoInstance.load(matchData.getMatchStreamInfo().channelLogoUrl2).into(holder.channelLogo);
					}
				}
				else {
					BaseApplication.picassoInstance.load(R.drawable.ic_live_sender).into(holder.channelLogo);
				}

				break;
			case Upcoming:

				holder.scoreText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.statusText.setVisibility(View.GONE);
				holder.dateText.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeRange.setVisibility(View.INVISIBLE);
				holder.dateText.setText(DateUtils.formatWeekdayTimeShort(matchData.getDateFrom()));
				holder.timeText.setText(DateUtils.formatDayMonthAlt(matchData.getDateFrom()));
				holder.playButton.setImageResource(R.drawable.bundesliga_reminder_selector);
				// Level 1 marks that a reminder is set and 0 that none is. onClick decides from
				// reminderId, not from this level.
				LevelListDrawable.class.cast(holder.playButton.getDrawable()).setLevel(reminderId != -1 ? 1 : 0);

				if (matchData.getMatchStreamInfo() != null) {
					if(matchData.getMatchStreamInfo().channelLogoUrl2 == null) {
						BaseApplication.picassoInstance.load(R.drawable.ic_live_sender).into(holder.channelLogo);
					}
					else {
						BaseApplication.picassoInstance.load(matchData.getMatchStreamInfo().channelLogoUrl2).into(holder.channelLogo);
					}
				}
				else {
					BaseApplication.picassoInstance.load(R.drawable.ic_live_sender).into(holder.channelLogo);
				}
				break;
			// Any other state gets only the colors and team info set above.
			default:
				break;


		}

		return view;
	}

	/**
	 * Background precedence is playing, then current, then default. A current match that is also
	 * playing gets the stroke color, not the current color. Text colors depend only on isPlaying.
	 */
	private void applyColors(final ViewHolder holder, final View view, final boolean isPlaying, final boolean isCurrent) {

		final Resources r = context.getResources();

		view.setBackgroundColor(isPlaying ? r.getColor(R.color.match_current_bg_stroke)
				: isCurrent ? r.getColor(R.color.match_current_bg)
						: r.getColor(R.color.match_list_background));

		holder.background.setBackgroundColor(isPlaying ? r.getColor(R.color.match_current_bg_stroke)
				: isCurrent ? r.getColor(R.color.match_current_bg)
						: r.getColor(R.color.white));

		holder.scoreText.setTextColor(isPlaying ? r.getColor(R.color.white) : r.getColor(R.color.primary_color));
		holder.statusText.setTextColor(isPlaying ? r.getColor(R.color.white) : r.getColor(R.color.primary_color));
		holder.timeRange.setTextColor(isPlaying ? r.getColor(R.color.white) : r.getColor(R.color.primary_color));
		holder.homeName.setTextColor(isPlaying ? r.getColor(R.color.white) : r.getColor(R.color.primary_color));
		holder.awayName.setTextColor(isPlaying ? r.getColor(R.color.white) : r.getColor(R.color.primary_color));
		holder.container.setBackgroundColor(isPlaying ? r.getColor(R.color.match_current_bg_stroke)
				: r.getColor(R.color.match_list_background));

		// While playing, the live indicator replaces the progress bar. The state branches in
		// getView set the progress bar's visibility again afterwards.
		holder.progressBar.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		holder.liveIndicator.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}


	@Override
	public int getViewType() {

		// The ordinal lets the adapter recycle match rows only into other match rows.
		return BundesViewTypes.MATCH.ordinal();
	}

	@Override
	public boolean isEnabled() {
		// False until teamsObserver has run once.
		return teamsLoaded;
	}

	@Override
	public void renderContent() {

		// The constructor is the only place this class registers on the bus, so the @Subscribe
		// handlers below stop receiving events from here on.
		BaseApplication.eventBus.unregister(this);

	}

	@Subscribe
	public void onLiveResultUpdated(final LiveResultUpdatedEvent e) {

		// Live results are applied to current matches and to those for which endedInHalfHour is
		// true. The id comparison uses Objects.equal, which also accepts null ids.
		if ((matchData.matchState == MatchState.Current || matchData.endedInHalfHour()) && Objects.equal(matchData.matchInfo.matchId, e.matchData.result.gameId)) {
			matchData.setLiveMatchData(e.matchData);
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onReminderRemoved(final ReminderRemovedEvent event) {

		// The removed event's content is not read. Any removal triggers a fresh lookup for this
		// match, and reminderObserver stores the outcome.
		ReminderController.findReminder(String.valueOf(matchData.matchInfo.matchId)).subscribe(reminderObserver);
	}

	@Subscribe
	public void onReminderAdded(final ReminderAddedEvent event) {

		// As with removal, any added reminder triggers a fresh lookup for this match.
		ReminderController.findReminder(String.valueOf(matchData.matchInfo.matchId)).subscribe(reminderObserver);
	}

	@Subscribe
	public void onReminderEvent(final ReminderEvent event) {

		if (Objects.equal(matchData.matchInfo.matchId, event.objectId)) {
		}
	}

	@Subscribe
	public void onLiveStartRequest(final LiveStartRequest liveStartRequest) {

		// A live start request for this match is turned into a play request with the same false
		// flag that a current-match click uses, but with a null channel.
		if (matchData.matchInfo.matchId.equals(liveStartRequest.matchId)) {
			BaseApplication.eventBus.post(new PlayRequestEvent(false, matchData, null));
		}
	}

	@Subscribe
	public void onPlayerEvent(final PlayerEvent event) {

		// A player event's position is compared with this match id. Started changes isPlaying only
		// when video is enabled, and Stopped changes it only when playback completed. Any other
		// event leaves isPlaying as it was.
		if (event instanceof PlayerEvent.Started) {
			final PlayerEvent.Started started = PlayerEvent.Started.class.cast(event);

			if (started.videoEnabled && Objects.equal(started.position, matchData.matchInfo.matchId)) {
				matchData.isPlaying = true;
				adapter.notifyDataSetChanged();
			}
		}
		else if (event instanceof PlayerEvent.Stopped) {
			final PlayerEvent.Stopped stopped = PlayerEvent.Stopped.class.cast(event);

			if (stopped.completed && Objects.equal(stopped.position, matchData.matchInfo.matchId)) {
				matchData.isPlaying = false;
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/**
	 * The view is always the play button, since getView sets this listener only there.
	 */
	@Override
	public void onClick(View view) {

		final ImageView playButton = (ImageView) view;

		// Upcoming rows toggle the reminder based on reminderId.
		if(matchData.matchState == MatchState.Upcoming) {

			if (reminderId == -1) {

				ReminderController.addReminder(matchData).subscribe(reminderEventObserver);
			}
			else {

				ReminderController.removeReminder(reminderId).subscribe(reminderCancelObserver);
			}
		}
		else if(matchData.matchState == MatchState.Current && !BaseApplication.getHdmiActive()) {

			// Level 0, set by getView when not playing, means start playback. Any other level
			// means stop.
			if (LevelListDrawable.class.cast(playButton.getDrawable()).getLevel() == 0) {
				BaseApplication.setHdmiActive(true);
				BaseApplication.eventBus.post(new PlayRequestEvent(false, matchData, ConferenceController.getCurrentChannel()));
			}
			else {
				BaseApplication.eventBus.post(new StopRequestEvent(matchData));
			}
		}
		else if (matchData.matchState == MatchState.Passed && !BaseApplication.getHdmiActive() && matchData.matchInfo.recapVideoAvailable) {

			// In recap mode the recap plays in place. Otherwise the click opens the match details.
			if(recapMode) {
				if (LevelListDrawable.class.cast(playButton.getDrawable()).getLevel() == 0) {
					BaseApplication.setHdmiActive(true);
					BaseApplication.eventBus.post(new PlayRequestEvent(true, matchData, null));
				}
				else {
					BaseApplication.eventBus.post(new StopRequestEvent(matchData));
				}
			}
			else {
				BaseApplication.eventBus.post(new NavigateToMatchDetailsCommand(matchData));
			}
		}
	}

	/**
	 * Looks up the row's child views once per inflated layout. The fonts set here therefore apply
	 * once per view, not on every bind.
	 */
	public class ViewHolder {

		public ImageView homeLogo;
		public TextView homeName;
		public ImageView awayLogo;
		public TextView awayName;
		public TextView scoreText;
		public TextView statusText;
		public TextView timeText;
		public TextView dateText;
		public ImageView playButton;
		public ImageView channelLogo;
		public TextView timeRange;
		public ProgressBar progressBar;
		public View background;
		public View liveIndicator;
		public int matchId;
		public LinearLayout container;

		public ViewHolder(final View view) {

			this.homeLogo = (ImageView) view.findViewById(R.id.bundes_home_logo);
			this.homeName = (TextView) view.findViewById(R.id.bundes_home_name);
			this.homeName.setTypeface(BaseApplication.robotoRegularTypeface);
			this.awayLogo = (ImageView) view.findViewById(R.id.bundes_away_logo);
			this.awayName = (TextView) view.findViewById(R.id.bundes_away_name);
			this.awayName.setTypeface(BaseApplication.robotoRegularTypeface);
			this.scoreText = (TextView) view.findViewById(R.id.bundes_score_text);
			this.statusText = (TextView) view.findViewById(R.id.bundes_live_text);
			this.timeText = (TextView) view.findViewById(R.id.bundes_time_text);
			this.timeText.setTypeface(BaseApplication.robotoRegularTypeface);
			this.dateText = (TextView) view.findViewById(R.id.bundes_date_text);
			this.dateText.setTypeface(BaseApplication.robotoBoldTypeface);
			this.playButton = (ImageView) view.findViewById(R.id.bundes_play_button);
			this.channelLogo = (ImageView) view.findViewById(R.id.bundes_channel_logo);
			this.timeRange = (TextView) view.findViewById(R.id.bundes_time_range_text);
			this.progressBar = (ProgressBar) view.findViewById(R.id.bundes_progress_bar);
			this.background = view.findViewById(R.id.bundes_inner_background);
			// liveIndicator is the stroke view, which applyColors shows only while playing.
			this.liveIndicator = view.findViewById(R.id.bundes_stroke);
			this.container = (LinearLayout) view.findViewById(R.id.bundes_linear_layout);
		}
	}

}
