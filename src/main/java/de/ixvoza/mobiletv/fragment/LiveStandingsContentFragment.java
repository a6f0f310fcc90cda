/*
 * Shows a live league table that refreshes itself every 15 seconds while the fragment is on
 * screen. onCreate picks full-screen mode and which of two leagues to show, and onCreateView
 * builds the legend and starts refreshTask. refreshTask reads league and season ids from shared
 * preferences and asks StandingsController for standings. standingsObserver rebuilds the table
 * rows, inserts a header row on top, copies the header into snapshotView and then requests team
 * data, whose observer loads each logo into the view stored in logoViews. onDestroyView
 * unsubscribes both requests, stops the refresh loop and shows again the activity view that
 * onViewCreated hid in full screen.
 */
package de.ixvoza.mobiletv.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.api.client.util.Maps;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.StandingsController;
import de.ixvoza.mobiletv.controller.TeamController;
import de.ixvoza.mobiletv.model.Standings;
import de.ixvoza.mobiletv.model.Team;
import de.ixvoza.mobiletv.model.TeamRecord;
import de.ixvoza.mobiletv.model.Teams;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.URLUtils;

import java.util.List;
import java.util.Map;

import net.norvezo.avo.avoandroid.R;

import rx.Observer;
import rx.Subscription;

public final class LiveStandingsContentFragment extends Fragment {

	/**
	 * fullScreen is true only on tablets, and only when no arguments are given or FullScreen is
	 * set; secondLeague selects the preference keys, row mark colours and legend texts of the
	 * second league.
	 */
	protected boolean	fullScreen, secondLeague;

	protected TextView									titleView, firstLegendView, secondLegendView, thirdLegendView, fourthLegendView, fifthLegendView;

	protected LinearLayout								contentLayout;

	protected TableLayout									tableLayout;

	protected CircularProgressView						progressView;

	/**
	 * Maps team id to the logo view of that team's row; it is replaced with a new map on every
	 * standings update, so teamsObserver fills the rows currently shown.
	 */
	protected Map<Integer, ImageView>						logoViews;

	protected SharedPreferences							preferences;

	// Subscription of the latest standings request
	protected Subscription								standingsSubscription;

	// Subscription of the latest team logo request
	protected Subscription								teamsSubscription;

	/**
	 * Receives a bitmap copy of the header row after each table rebuild.
	 */
	protected ImageView snapshotView;

	/**
	 * Polling task: each run fetches standings and reposts itself after 15000 ms, so it repeats
	 * until the fragment is being removed or onDestroyView removes the pending callback.
	 */
	protected final Runnable	refreshTask	= new Runnable() {

											@Override
											public void run() {
												if (!isRemoving()) {
													// A missing key yields -1; then no request is made
													// in this round, but the task still reschedules
													// itself, so fetching begins once both ids are
													// stored.
													final int leagueId = preferences.getInt(secondLeague ? Constants.KEY_SECOND_LEAGUE_ID : Constants.KEY_LEAGUE_ID, -1);
													final int seasonId = preferences.getInt(secondLeague ? Constants.KEY_SECOND_SEASON_ID : Constants.KEY_SEASON_ID, -1);

													if (leagueId >= 0 && seasonId >= 0)
														standingsSubscription = StandingsController.getStandings(leagueId, seasonId, standingsObserver, false);

													BaseApplication.handler.postDelayed(refreshTask, 15000);
												}
											}
										};

	protected final Observer<Standings>					standingsObserver	= new AbstractObserver<Standings>() {

																				@Override
																				public void onNext(final Standings standings) {
																					showStandings(standings);
																				}

																				// Rebuilds the whole table from scratch: rows are
																				// removed first, so repeated refreshes never stack
																				// rows, and the header is added only after all team
																				// rows.
																				public void showStandings(final Standings standings) {
																					progressView.setVisibility(View.GONE);
																					contentLayout.setVisibility(View.VISIBLE);
																					// Remove all previous rows
																					if (tableLayout.getChildCount() > 0)
																						tableLayout.removeAllViews();

																					final List<TeamRecord> teamRecords = standings.soccerDocumentStandings.competition.teamStandings.teamRecords;
																					// Holds team ids in table order, one per record, for
																					// the logo request made after the loop.
																					final Integer[] teamIds = new Integer[teamRecords.size()];

																					logoViews = Maps.newHashMap();

																					int teamRecordIndex = 0;
																					for (TeamRecord teamRecord : teamRecords) {
																						final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
																						@SuppressLint("InflateParams")
																						final TableRow row = (TableRow) layoutInflater.inflate(
																								fullScreen ? R.layout.row_full_screen : R.layout.row, tableLayout, false);

																						// Show row mark
																						View rowMark = row.findViewById(R.id.rowMark);
																						// Row colours depend on the zero-based loop index,
																						// not on the position field, and match the legend
																						// built in onCreateView: indexes 0 and 1 green, 2
																						// orange, 15 purple, 16 and 17 dark gray, all others
																						// gray.
																						if (secondLeague) {
																							if (teamRecordIndex < 2)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.green_dark));
																							else if (teamRecordIndex == 2)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.orange));
																							else if (teamRecordIndex == 15)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.purple));
																							else if (teamRecordIndex == 16 || teamRecordIndex == 17)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.dark_gray));
																							else
																								rowMark.setBackgroundColor(getResources().getColor(R.color.gray));
																						} else {
																							// First league: indexes 0 to 2 green, 3 blue, 4 and
																							// 5 orange, 15 purple, 16 and 17 dark gray, others
																							// gray; for example the sixth row has index 5 and
																							// gets orange.
																							if (teamRecordIndex <= 2)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.green_dark));
																							else if (teamRecordIndex == 3)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.blue));
																							else if (teamRecordIndex == 4 || teamRecordIndex == 5)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.orange));
																							else if (teamRecordIndex == 15)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.purple));
																							else if (teamRecordIndex == 16 || teamRecordIndex == 17)
																								rowMark.setBackgroundColor(getResources().getColor(R.color.dark_gray));
																							else
																								rowMark.setBackgroundColor(getResources().getColor(R.color.gray));
																						}

																						final ImageView logoView = ImageView.class.cast(row.findViewById(R.id.logoView));
																						// If a team id appears twice, the later row's view
																						// replaces the earlier one in the map, so only that
																						// row receives a logo.
																						logoViews.put(teamRecord.teamId, logoView);

																						final TextView positionView = TextView.class.cast(row.findViewById(R.id.positionView));
																						positionView.setTypeface(BaseApplication.defaultTypeface);
																						positionView.setText(String.valueOf(teamRecord.standing.position));

																						final TextView nameView = TextView.class.cast(row.findViewById(R.id.nameView));
																						nameView.setTypeface(BaseApplication.defaultTypeface);
																						nameView.setText(String.valueOf(teamRecord.name));
																						nameView.setGravity(Gravity.LEFT);

																						final TextView playedView = TextView.class.cast(row.findViewById(R.id.playedView));
																						playedView.setTypeface(BaseApplication.defaultTypeface);
																						playedView.setText(String.valueOf(teamRecord.standing.played));

																						final TextView wonView = TextView.class.cast(row.findViewById(R.id.wonView));
																						wonView.setTypeface(BaseApplication.defaultTypeface);
																						wonView.setText(String.valueOf(teamRecord.standing.won));

																						final TextView drawnView = TextView.class.cast(row.findViewById(R.id.drawnView));
																						drawnView.setTypeface(BaseApplication.defaultTypeface);
																						drawnView.setText(String.valueOf(teamRecord.standing.drawn));

																						final TextView lostView = TextView.class.cast(row.findViewById(R.id.lostView));
																						lostView.setTypeface(BaseApplication.defaultTypeface);
																						lostView.setText(String.valueOf(teamRecord.standing.lost));

																						final TextView goalsView = TextView.class.cast(row.findViewById(R.id.goalsView));
																						goalsView.setTypeface(BaseApplication.defaultTypeface);
																						// Shown as a signed goal difference: 50 for and 42
																						// against gives "+8", an equal count gives "0", and
																						// a negative value keeps its own minus sign, e.g.
																						// "-3".
																						Integer difference = teamRecord.standing.forField - teamRecord.standing.against;
																						goalsView.setText((difference > 0 ? "+" : "") + difference);

																						final TextView pointsView = TextView.class.cast(row.findViewById(R.id.pointsView));
																						pointsView.setTypeface(BaseApplication.emphasisTypeface);
																						pointsView.setText(String.valueOf(teamRecord.standing.points));

																						// Alternating backgrounds by index: even rows white,
																						// odd rows white_dark.
																						row.setBackgroundColor(getResources().getColor((teamRecordIndex) % 2 == 0 ? R.color.white : R.color.white_dark));

																						tableLayout.addView(row);

																						teamIds[teamRecordIndex] = teamRecord.teamId;
																						teamRecordIndex++;
																					}

																					// Called after the loop so the header, inserted at
																					// position 0, sits above all team rows and is the
																					// only header after a refresh.
																					addHeaderRow();

																					// Deferred through the view's message queue so the
																					// capture runs after this method returns; at that
																					// point child 0 is the header row added just above.
																					tableLayout.post(new Runnable() {

																						@Override
																						public void run() {
																							tableLayout.getChildAt(0).buildDrawingCache();
																							snapshotView.setImageBitmap(tableLayout.getChildAt(0).getDrawingCache());
																						}
																					});

																					// Requested only after the rows exist, because
																					// teamsObserver looks up each returned team's logo
																					// view in logoViews.
																					teamsSubscription = TeamController.loadTeamsByIds(teamIds, teamsObserver);
																				}
																			};

	protected final Observer<Teams>						teamsObserver		= new AbstractObserver<Teams>() {

																				@Override
																				public void onNext(final Teams teams) {
																					loadTeamLogos(teams);
																				}

																				// Each team in the response is matched to its row by
																				// teamId through logoViews.
																				public void loadTeamLogos(final Teams teams) {
																					for (final Team team : teams.list) {
																						final ImageView logoView = logoViews.get(team.teamId);
																						loadLogo(team, logoView);
																					}
																				}
																			};

	/**
	 * Requests a square image sized to the standings_logo_size dimension, so the scaled URL asks
	 * for the pixel size the row shows.
	 */
	private void loadLogo(Team team, ImageView logoView) {
		final int width, height;
		width = height = (int) getResources().getDimension(R.dimen.standings_logo_size);

		final String url = URLUtils.getScaledImageUrl(team.mediumLogoUrl, width, height);
		// When the view already shows a drawable, it stays as the placeholder and fading is turned
		// off, so the logo is swapped in without a blank or fading step.
		if (logoView.getDrawable() != null)
			BaseApplication.picasso.load(url).placeholder(logoView.getDrawable()).noFade().into(logoView);
		else
			BaseApplication.picasso.load(url).into(logoView);
	}

	/**
	 * Builds the column header from the same row layout as the team rows so the columns line up,
	 * then puts it at the top of the table.
	 */
	protected void addHeaderRow() {
		// Add header row
		final int paddingTop = (int) getResources().getDimension(R.dimen.header_padding_top);
		final int paddingBottom = (int) getResources().getDimension(R.dimen.header_padding_bottom);

		final int valuePadding = (int) getResources().getDimension(R.dimen.value_padding_horizontal);
		final int valuePaddingTablet = (int) getResources().getDimension(R.dimen.value_padding_tablet);

		@SuppressLint("InflateParams")
		final TableRow headerRow = TableRow.class.cast(
				LayoutInflater.from(getActivity()).inflate(fullScreen ? R.layout.row_full_screen : R.layout.row, tableLayout, false));
		View rowMarker = headerRow.findViewById(R.id.rowMark);
		rowMarker.setBackgroundColor(getResources().getColor(R.color.gray));
		// Switches the marker to wrap-content height; requestLayout is needed because changing the
		// LayoutParams object in place does not trigger a new layout by itself.
		rowMarker.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		rowMarker.requestLayout();

		final TextView positionView = TextView.class.cast(headerRow.findViewById(R.id.positionView));
		positionView.setTypeface(BaseApplication.defaultTypeface);
		positionView.setTextColor(getResources().getColor(R.color.gray_dark_text));
		positionView.setPadding(0, paddingTop, 0, paddingBottom);
		positionView.setText("Platz");
		// Text size in scaled pixels, 8 on phones and 14 on tablets, shared by every header cell.
		int textSize = 8;
		if (DimensionUtils.isTablet())
			textSize = 14;
		positionView.setTextSize(textSize);

		final TextView clubView = TextView.class.cast(headerRow.findViewById(R.id.nameView));
		clubView.setTextColor(getResources().getColor(R.color.gray_dark_text));
		clubView.setText("Verein");
		clubView.setPadding(0, paddingTop, 0, paddingBottom);
		clubView.setGravity(Gravity.CENTER);
		clubView.setTextSize(textSize);

		final TextView gamesView = TextView.class.cast(headerRow.findViewById(R.id.playedView));
		gamesView.setTypeface(BaseApplication.defaultTypeface);
		gamesView.setTextColor(getResources().getColor(R.color.gray_dark_text));
		gamesView.setText("Spiele");
		// Value columns use value_padding_horizontal in full screen and value_padding_tablet
		// otherwise, on both sides of the text.
		gamesView.setPadding(fullScreen ? valuePadding : valuePaddingTablet, paddingTop, fullScreen ? valuePadding : valuePaddingTablet, paddingBottom);
		gamesView.setTextSize(textSize);

		final TextView winsView = TextView.class.cast(headerRow.findViewById(R.id.wonView));
		winsView.setTypeface(BaseApplication.defaultTypeface);
		winsView.setTextColor(getResources().getColor(R.color.gray_dark_text));
		winsView.setText("S");
		winsView.setPadding(fullScreen ? valuePadding : valuePaddingTablet, paddingTop, fullScreen ? valuePadding : valuePaddingTablet, paddingBottom);
		winsView.setTextSize(textSize);

		final TextView drawsView = TextView.class.cast(headerRow.findViewById(R.id.drawnView));
		drawsView.setTypeface(BaseApplication.defaultTypeface);
		drawsView.setPadding(fullScreen ? valuePadding : valuePaddingTablet, paddingTop, fullScreen ? valuePadding : valuePaddingTablet, paddingBottom);
		drawsView.setText("U");
		drawsView.setTextColor(getResources().getColor(R.color.gray_dark_text));
		drawsView.setTextSize(textSize);

		final TextView defeatsView = TextView.class.cast(headerRow.findViewById(R.id.lostView));
		defeatsView.setTypeface(BaseApplication.defaultTypeface);
		defeatsView.setTextColor(getResources().getColor(R.color.gray_dark_text));
		defeatsView.setText("N");
		defeatsView.setPadding(fullScreen ? valuePadding : valuePaddingTablet, paddingTop, fullScreen ? valuePadding : valuePaddingTablet, paddingBottom);
		defeatsView.setTextSize(textSize);

		final TextView goalsView = TextView.class.cast(headerRow.findViewById(R.id.goalsView));
		goalsView.setTypeface(BaseApplication.defaultTypeface);
		goalsView.setText("TD");
		goalsView.setPadding(fullScreen ? valuePadding : valuePaddingTablet, paddingTop, fullScreen ? valuePadding : valuePaddingTablet, paddingBottom);
		goalsView.setTextColor(getResources().getColor(R.color.gray_dark_text));
		goalsView.setTextSize(textSize);

		final TextView pointsView = TextView.class.cast(headerRow.findViewById(R.id.pointsView));
		pointsView.setTypeface(BaseApplication.defaultTypeface);
		pointsView.setTextColor(getResources().getColor(R.color.gray_dark_text));
		pointsView.setText("Punkte");
		pointsView.setPadding(fullScreen ? valuePadding : valuePaddingTablet, paddingTop, fullScreen ? valuePadding : valuePaddingTablet, paddingBottom);
		pointsView.setTextSize(textSize);

		headerRow.setBackgroundColor(Color.parseColor("#F4F4F4"));

		// Index 0 places the header above the team rows already added by showStandings.
		tableLayout.addView(headerRow, 0);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a phone this is always false; on a tablet it is true when no arguments exist or
		// FullScreen is true.
		fullScreen = (getArguments() == null || getArguments().getBoolean("FullScreen")) && DimensionUtils.isTablet();

		preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.context);

		// An explicit isSecondLeague argument wins; otherwise the stored selected league decides
		// with 1 as default, so only a stored value of 2 selects the second league.
		if (getArguments() != null && getArguments().containsKey("isSecondLeague"))
			secondLeague = getArguments().getBoolean("isSecondLeague", false);
		else
			secondLeague = preferences.getInt(Constants.KEY_SELECTED_LEAGUE, 1) == 2;
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View root = layoutInflater.inflate(R.layout.fragment_live_standings_content, container, false);

		titleView = TextView.class.cast(root.findViewById(R.id.titleView));
		// The title is hidden when the league is passed in as an argument and shown when it comes
		// from preferences.
		titleView.setVisibility(getArguments() != null && getArguments().containsKey("isSecondLeague") ? View.GONE : View.VISIBLE);

		root.findViewById(R.id.titleSeparator).setVisibility(DimensionUtils.isTablet() ? View.VISIBLE : View.GONE);

		contentLayout = (LinearLayout) root.findViewById(R.id.contentLayout);
		// Stays hidden until the first standings arrive; showStandings then hides the progress
		// view and shows this layout.
		contentLayout.setVisibility(View.GONE);

		// Fifth legend view is gone for 2nd league standings
		firstLegendView = TextView.class.cast(root.findViewById(R.id.firstLegendView));
		secondLegendView = TextView.class.cast(root.findViewById(R.id.secondLegendView));
		thirdLegendView = TextView.class.cast(root.findViewById(R.id.thirdLegendView));
		fourthLegendView = TextView.class.cast(root.findViewById(R.id.fourthLegendView));
		fifthLegendView = TextView.class.cast(root.findViewById(R.id.fifthLegendView));

		tableLayout = TableLayout.class.cast(root.findViewById(R.id.tableLayout));
		snapshotView = ImageView.class.cast(root.findViewById(R.id.snapshotView));

		progressView = CircularProgressView.class.cast(root.findViewById(R.id.progressView));

		firstLegendView.setTypeface(BaseApplication.defaultTypeface);
		secondLegendView.setTypeface(BaseApplication.defaultTypeface);
		thirdLegendView.setTypeface(BaseApplication.defaultTypeface);
		fourthLegendView.setTypeface(BaseApplication.defaultTypeface);
		fifthLegendView.setTypeface(BaseApplication.defaultTypeface);

		// Legend texts and bar colours must stay in step with the row mark colours set in
		// showStandings for the same league.
		if (secondLeague) {
			titleView.setText("2. Bundesliga Live-Tabelle");

			// Second League
			firstLegendView.setText("Aufstieg");
			secondLegendView.setText("Relegation");
			thirdLegendView.setText("Relegation");
			fourthLegendView.setText("Abstieg");
			fifthLegendView.setVisibility(View.GONE);

			firstLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_green, 0, 0, 0);
			secondLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_orange, 0, 0, 0);
			thirdLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_purple, 0, 0, 0);
			fourthLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_gray_dark, 0, 0, 0);
		} else {
			titleView.setText("Bundesliga Live-Tabelle");

			// First League
			firstLegendView.setText("Champions League");
			secondLegendView.setText("Champions League Qualifikation");
			thirdLegendView.setText("Europa League Qualifikation");
			fourthLegendView.setText("Relegation");
			fifthLegendView.setText("Abstieg");

			firstLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_green, 0, 0, 0);
			secondLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_blue, 0, 0, 0);
			thirdLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_orange, 0, 0, 0);
			fourthLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_purple, 0, 0, 0);
			fifthLegendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mark_bar_gray_dark, 0, 0, 0);
		}

		// Let the fourth column shrink when not in full screen
		if (!fullScreen) {
			tableLayout.setColumnShrinkable(3, true);
			// Outside full screen the children of the content layout are stacked vertically.
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}

		root.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Consume the event, don't deliver it to the view below
				return true;
			}
		});

		// Full screen starts the first fetch at once; otherwise the first run waits 300 ms.
		if (fullScreen)
			BaseApplication.handler.post(refreshTask);
		else
			BaseApplication.handler.postDelayed(refreshTask, 300);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Hides the activity's fragmentLayout view while in full screen; onDestroyView makes it
		// visible again.
		if (fullScreen) {
			// Only during fullscreen mode
			View header = getActivity().findViewById(R.id.fragmentLayout);
			if (header != null)
				header.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cleanup rx subscription resources
		if (standingsSubscription != null)
			standingsSubscription.unsubscribe();
		if (teamsSubscription != null)
			teamsSubscription.unsubscribe();

		// Removing the callback ends the 15-second polling loop, which would otherwise keep
		// reposting itself after the view is gone.
		BaseApplication.handler.removeCallbacks(refreshTask);

		if (fullScreen) {
			View header = getActivity().findViewById(R.id.fragmentLayout);

			if (header != null)
				header.setVisibility(View.VISIBLE);
		}
	}

}
