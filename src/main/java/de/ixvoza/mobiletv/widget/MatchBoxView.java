/*
 * Renders one match as a card and drives playback and reminders from it. The MatchData comes in
 * through setTag. On the first attach the card refreshes the match state, starts an asynchronous
 * team load whose observer fills in names, logos and the team order, draws the layout for the
 * state, and looks up any stored reminder. While attached it is registered on the application
 * event bus, and time, stream, score, reminder and player events redraw parts of it. The play
 * button's LevelListDrawable level carries the toggle state: 0 means idle or no reminder, 1 means
 * playing or reminded, and taps read that level to choose play or stop.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.controller.TeamController;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.event.CloseOSDCommand;
import de.ixvoza.mobiletv.event.LiveResultUpdatedEvent;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReminderAddedEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.ReminderRemovedEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.event.StreamInfoUpdatedEvent;
import de.ixvoza.mobiletv.event.SwitchMatchCommand;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.fragment.MatchDayContentPageFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.model.Team;
import de.ixvoza.mobiletv.model.TeamData;
import de.ixvoza.mobiletv.model.Teams;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.URLUtils;

import java.util.Arrays;
import java.util.List;

import net.norvezo.avo.avoandroid.R;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public final class MatchBoxView extends RelativeLayout {

    private TextView homeTeamName;
    private TextView awayTeamName;
    private TextView scoreText;
    private TextView dateText;
    private TextView timeText;
    private TextView fromTimeText;
    private TextView toTimeText;
    private TextView liveLabel;
    private ImageView channelLogo;
    private ImageButton playButton;
    private ProgressBar matchProgress;
    private RelativeLayout rootLayout;
    private View bottomBar;

    private MatchDayContentPageFragment parentFragment;

    /**
     * Guards the one-time binding in onAttachedToWindow, so attaching the card again does not
     * reload teams or look up the reminder again.
     */
    private boolean initialized;

    /**
     * Set only through setTag. Apart from updateColors and the reminder-state observer, the code
     * dereferences it without a null check, so the tag must be set before the view is attached or
     * tapped.
     */
    private MatchData matchData;
    private Channel channel;
    private TeamData homeTeamData;
    private TeamData awayTeamData;
    /**
     * Filled by teamsObserver with the teams whose ids match homeTeamData and awayTeamData; both
     * stay null until that load delivers.
     */
    private Team homeTeam;
    private Team awayTeam;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Id of this match's stored reminder, or -1 when there is none; the Upcoming branch of the
     * play button uses it to choose between adding and removing.
     */
    private int reminderId = -1;

    /**
     * On-screen-display mode, set by setOSD. refreshState leaves the button hidden for it only in
     * the Current state; the Upcoming branch shows the button again.
     */
    private boolean osd;

    public MatchBoxView(Context context) {
        super(context);
        initViews(context);
    }

    public MatchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MatchBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Only true changes anything: it centres the channel logo, removes the logo and button click
     * handlers, hides the button and makes the whole card the click target. Passing false just
     * records the flag.
     */
    public void setOSD(boolean osd) {
        this.osd = osd;
        if (this.osd) {
            // An anchor of 0 removes the RIGHT_OF rule, so the CENTER_HORIZONTAL rule added next
            // positions the logo on its own.
            RelativeLayout.LayoutParams.class.cast(channelLogo.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
            RelativeLayout.LayoutParams.class.cast(channelLogo.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            // The rules were changed on the existing LayoutParams object, and that alone does not
            // trigger a new layout pass.
            channelLogo.requestLayout();

            channelLogo.setOnClickListener(null);
            playButton.setVisibility(INVISIBLE);
            playButton.setOnClickListener(null);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown() is passed as autoPlay, so a tap on a card that is not visible can
                    // close the OSD but can never start playback.
                    togglePlayback(isShown());
                }
            });
        }
    }

    /**
     * Closes the OSD when this match is already playing. Otherwise it starts playback, but only
     * when autoPlay is true and the HDMI flag is not already set. Setting that flag before posting
     * keeps a second call from issuing another request.
     */
    public void togglePlayback(boolean autoPlay) {
        if (matchData.isPlaying) {
            BaseApplication.eventBus.post(new CloseOSDCommand());
        } else {
            if (!BaseApplication.getHdmiActive() && autoPlay) {
                BaseApplication.setHdmiActive(true);

                if (osd) {
                    // In OSD mode the league is stored before switching matches. Once
                    // teamsObserver has reordered teams.list, index 0 is the home team.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                    // 1 when the first team is a Bundesliga team, otherwise 2
                    int leagueType = Arrays.asList(Constants.bundesligaTeamCodes).indexOf(matchData.teams.list.get(0).key) > -1 ? 1 : 2;
                    // commit() writes synchronously, so the value is stored before
                    // SwitchMatchCommand is posted.
                    prefs.edit().putInt(Constants.currentLeagueKey, leagueType).commit();
                    BaseApplication.eventBus.post(new SwitchMatchCommand(matchData));
                } else {
                    BaseApplication.eventBus.post(new PlayRequestEvent(false, matchData, channel));
                }
            }
        }
    }

    public void setParentFragment(MatchDayContentPageFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Inflates layout_match into this view and caches its children. Every constructor calls it, so
     * these fields are set before any setter runs. The casts require the layout to hold these view
     * types under these ids.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.layout_match, this);

        homeTeamName = TextView.class.cast(findViewById(R.id.homeTeamName));
        awayTeamName = TextView.class.cast(findViewById(R.id.awayTeamName));
        scoreText = TextView.class.cast(findViewById(R.id.scoreText));
        dateText = TextView.class.cast(findViewById(R.id.dateText));
        timeText = TextView.class.cast(findViewById(R.id.timeText));
        fromTimeText = TextView.class.cast(findViewById(R.id.fromTimeText));
        toTimeText = TextView.class.cast(findViewById(R.id.toTimeText));
        liveLabel = TextView.class.cast(findViewById(R.id.liveLabel));
        channelLogo = ImageView.class.cast(findViewById(R.id.channelLogo));
        playButton = ImageButton.class.cast(findViewById(R.id.startButton));
        matchProgress = ProgressBar.class.cast(findViewById(R.id.matchProgress));
        rootLayout = RelativeLayout.class.cast(findViewById(R.id.rootLayout));
        bottomBar = findViewById(R.id.bottomBar);

        homeTeamName.setTypeface(BaseApplication.robotoRegularTypeface);
        awayTeamName.setTypeface(BaseApplication.robotoRegularTypeface);
        fromTimeText.setTypeface(BaseApplication.robotoRegularTypeface);
        toTimeText.setTypeface(BaseApplication.robotoRegularTypeface);
        liveLabel.setTypeface(BaseApplication.robotoRegularTypeface);

        scoreText.setTypeface(BaseApplication.robotoBoldTypeface);
        dateText.setTypeface(BaseApplication.robotoBoldTypeface);

        timeText.setTypeface(BaseApplication.robotoRegularTypeface);

        setSoundEffectsEnabled(false);

        // What a tap does depends on the match state. For Upcoming it toggles a reminder, for
        // Current it plays or stops the live stream, and for Passed it plays or stops the recap.
        // Under any other condition the tap does nothing.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before any branch, so parentFragment.getPlayerBounds() also runs for
                // reminder taps. It is null without a parent fragment.
                Rect viewPosition = getOuterViewPosition();

                // reminderId picks the action. The observers then update reminderId and set the
                // star's level: 1 after adding, 0 after removing.
                if (matchData.matchState == MatchState.Upcoming) {
                    if (reminderId == -1) {
                        ReminderController.addReminder(matchData).subscribe(reminderObserver);
                    } else {
                        ReminderController.removeReminder(Integer.valueOf(reminderId)).subscribe(reminderRemovedObserver);
                    }

                } else if (matchData.matchState == MatchState.Current
                        && !BaseApplication.getHdmiActive()
                        && isShown()) {
                    // The fragment's play-pending flag blocks repeated taps. This code only sets
                    // it, and it does so for both play and stop.
                    if (parentFragment == null || !parentFragment.isPlayPending()) {

                        if (parentFragment != null) {
                            parentFragment.setPlayPending(true);
                        }

                        // Level 0 means not playing, so the tap starts the stream with the card's
                        // player bounds and fragment. Level 1, set by onPlayerEvent or
                        // refreshState, means this match is playing, so the tap sends a stop. The
                        // cast throws if the button's drawable is not a LevelListDrawable.
                        if (LevelListDrawable.class.cast(playButton.getDrawable()).getLevel() == 0) {
                            BaseApplication.setHdmiActive(true);
                            BaseApplication.eventBus.post(new PlayRequestEvent(false, matchData, channel, viewPosition, parentFragment));
                        } else {
                            BaseApplication.eventBus.post(new StopRequestEvent(matchData));
                        }
                    }
                } else if (matchData.matchState == MatchState.Passed
                        && !BaseApplication.getHdmiActive()
                        && matchData.matchInfo.recapVideoAvailable) {

                    // Same pending guard and level test as for live matches, but this branch runs
                    // only when a recap video is available, and the request's first argument is
                    // true.
                    if (parentFragment == null || !parentFragment.isPlayPending()) {

                        if (parentFragment != null) {
                            parentFragment.setPlayPending(true);
                        }

                        if (LevelListDrawable.class.cast(playButton.getDrawable()).getLevel() == 0) {
                            BaseApplication.setHdmiActive(true);
                            BaseApplication.eventBus.post(new PlayRequestEvent(true, matchData, channel, viewPosition, parentFragment));
                        } else {
                            BaseApplication.eventBus.post(new StopRequestEvent(matchData));
                        }
                    }
                }
            }
        });

        channelLogo.setSoundEffectsEnabled(false);
        // A tap on the channel logo acts as a tap on the play button, but only while the button is
        // shown; setOSD removes this listener.
        channelLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playButton.isShown()) {
                    playButton.performClick();
                }
            }
        });
    }

    /**
     * The bounds come from the parent fragment; without one, play requests carry null bounds.
     */
    private Rect getOuterViewPosition() {
        return parentFragment != null ? parentFragment.getPlayerBounds() : null;
    }

    /**
     * Needs exactly two entries in teamDataList, read as home then away. With any other count the
     * card removes itself from its parent, which means it must already be attached to a ViewGroup.
     */
    private void bindMatch() {
        if (matchData.teamDataList.size() == 2) {
            homeTeamData = matchData.teamDataList.get(0);
            awayTeamData = matchData.teamDataList.get(1);

            // The card stays disabled until teamsObserver receives the teams and enables it again.
            setEnabled(false);

            TeamController.loadTeamsByIds(new Integer[]{homeTeamData.teamId, awayTeamData.teamId}, teamsObserver);

            fromTimeText.setText(DateUtils.formatHourMinute(matchData.getDateFrom()));
            toTimeText.setText(DateUtils.formatHourMinute(matchData.getDateTo()));

            // Shows the live score as home:away, e.g. 2:1. Any exception while reading it, such as
            // absent live data, falls back to the dash placeholder.
            try {
                scoreText.setText(matchData.getLiveMatchData().result.homeTeam.score + ":" + matchData.getLiveMatchData().result.awayTeam.score);
            } catch (Exception e) {
                scoreText.setText("- : -");
            }

            refreshState();
        } else {
            ViewGroup.class.cast(getParent()).removeView(this);
        }
    }

    /**
     * Shows the team code at once, then loads the logo away from the main thread and sets it above
     * the text when it arrives.
     */
    private void showTeam(final Team team, final TextView view) {
        view.setText(team.key);

        final int logoSize = (int) getResources().getDimension(R.dimen.team_logo_size);

        Observable
                .create(new Observable.OnSubscribeFunc<Bitmap>() {
                    @Override
                    public Subscription onSubscribe(Observer<? super Bitmap> observer) {
                        // Picasso's get() loads synchronously, so this runs on the IO thread pool.
                        // The bitmap is then delivered on the main thread, where views may be
                        // changed. A failure is passed to onError.
                        try {
                            observer.onNext(
                                    BaseApplication.picassoInstance
                                            .load(URLUtils.getScaledImageUrl(team.mediumLogoUrl, logoSize, logoSize))
                                            .resize(logoSize, logoSize)
                                            .get());

                            observer.onCompleted();
                        } catch (Exception e) {
                            observer.onError(e);
                        }

                        return Subscriptions.empty();
                    }
                })
                .subscribeOn(Schedulers.threadPoolForIO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        applyChannelLogo(bitmap);
                    }

                    // Despite its name, this sets the team logo as the top compound drawable of
                    // the given name view, at its intrinsic size.
                    public void applyChannelLogo(Bitmap bitmap) {
                        BitmapDrawable bm = new BitmapDrawable(getResources(), bitmap);
                        bm.setAntiAlias(true);
                        if (Build.VERSION.SDK_INT >= 16) {
                            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        view.setCompoundDrawablesWithIntrinsicBounds(null, bm, null, null);
                    }
                });
    }

    /**
     * Redraws the card from the match state already held in matchData; it does not recompute that
     * state. Each branch sets visibility, colours, progress, the channel logo and the button.
     * updateColors then runs last and overrides the backgrounds set here.
     */
    private void refreshState() {
        // The time comes from the injected TimeService; it is used only for the live progress
        // value, which percentageOfTime derives from the match's start, end and this time.
        DateTime currentTime = BaseApplication.objectGraph.get(TimeService.class).currentTime();

        if (matchData.matchState == MatchState.Current) {
            dateText.setVisibility(GONE);
            timeText.setVisibility(GONE);
            scoreText.setVisibility(VISIBLE);

            rootLayout.setBackgroundColor(getResources().getColor(R.color.live_color));
            fromTimeText.setText(DateUtils.formatHourMinute(matchData.getDateFrom()));
            toTimeText.setText(DateUtils.formatHourMinute(matchData.getDateTo()));

            matchProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_live));
            matchProgress.setProgress(DateUtils.percentageOfTime(matchData.getDateFrom(), matchData.getDateTo(), currentTime));

            fromTimeText.setVisibility(VISIBLE);
            toTimeText.setVisibility(VISIBLE);
            channelLogo.setVisibility(VISIBLE);

            // Loads channelLogoUrl2 from the stream info when it is present; with no stream info
            // or no URL, the bundled default logo is shown. All three state branches repeat this
            // choice.
            if (matchData.getMatchStreamInfo() != null) {
                if (matchData.getMatchStreamInfo().channelLogoUrl2 == null) {
                    BaseApplication.picassoInstance.load(R.drawable.default_channellogo).into(channelLogo);
                } else {
                    loadChannelLogo(matchData.getMatchStreamInfo().channelLogoUrl2);
                }
            } else {
                BaseApplication.picassoInstance.load(R.drawable.default_channellogo).into(channelLogo);
            }

            scoreText.setTextColor(getResources().getColor(R.color.event_font_color));

            liveLabel.setVisibility(INVISIBLE);

            if (!osd) {
                playButton.setImageResource(R.drawable.ic_fullscreen_white);
                playButton.setVisibility(VISIBLE);
            }
            bottomBar.setVisibility(GONE);
            // The level mirrors isPlaying, so a tap on a playing match sends a stop.
            if (matchData.isPlaying) {
                LevelListDrawable.class.cast(playButton.getDrawable()).setLevel(1);
            } else {
                LevelListDrawable.class.cast(playButton.getDrawable()).setLevel(0);
            }
        } else if (matchData.matchState == MatchState.Upcoming) {
            // Upcoming: the progress bar is full, the score is hidden, and the start time and day
            // of month replace the from–to times.
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

            matchProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_upcoming));
            matchProgress.setProgress(100);

            fromTimeText.setVisibility(INVISIBLE);
            toTimeText.setVisibility(INVISIBLE);
            dateText.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            scoreText.setVisibility(GONE);
            channelLogo.setVisibility(VISIBLE);

            if (matchData.getMatchStreamInfo() != null) {
                if (matchData.getMatchStreamInfo().channelLogoUrl2 == null) {
                    BaseApplication.picassoInstance.load(R.drawable.default_channellogo).into(channelLogo);
                } else {
                    loadChannelLogo(matchData.getMatchStreamInfo().channelLogoUrl2);
                }
            } else {
                BaseApplication.picassoInstance.load(R.drawable.default_channellogo).into(channelLogo);
            }

            liveLabel.setVisibility(INVISIBLE);
            // dateText gets the hour and minute and timeText the day of month. For example, a
            // start at 20:30 on the 14th shows 20:30 and 14.
            dateText.setText(DateUtils.formatHourMinute(matchData.getDateFrom()));
            timeText.setText(String.valueOf(DateUtils.getDayOfMonth(matchData.getDateFrom())));

            // Sets the star only when the button has no image, so the level set by the reminder
            // observers is not reset here.
            if (playButton.getDrawable() == null) {
                playButton.setImageResource(R.drawable.ic_star_white);
            }
            playButton.setVisibility(VISIBLE);
            bottomBar.setVisibility(VISIBLE);
        } else { // passed
            // Passed: like Current it shows the score, but on white, with a full progress bar and
            // without the from–to times.
            if (matchData.getMatchStreamInfo() != null) {
                if (matchData.getMatchStreamInfo().channelLogoUrl2 == null) {
                    BaseApplication.picassoInstance.load(R.drawable.default_channellogo).into(channelLogo);
                } else {
                    loadChannelLogo(matchData.getMatchStreamInfo().channelLogoUrl2);
                }
            } else {
                BaseApplication.picassoInstance.load(R.drawable.default_channellogo).into(channelLogo);
            }

            dateText.setVisibility(GONE);
            timeText.setVisibility(GONE);
            scoreText.setVisibility(VISIBLE);

            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

            scoreText.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_general));
            matchProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable_upcoming));
            matchProgress.setProgress(100);

            liveLabel.setVisibility(INVISIBLE);
            fromTimeText.setVisibility(INVISIBLE);
            toTimeText.setVisibility(INVISIBLE);
            channelLogo.setVisibility(VISIBLE);
            // setImageResource installs a new drawable, so its level is set again just below from
            // isPlaying.
            playButton.setImageResource(R.drawable.ic_fullscreen_white);
            if (matchData.isPlaying) {
                LevelListDrawable.class.cast(playButton.getDrawable()).setLevel(1);
            } else {
                LevelListDrawable.class.cast(playButton.getDrawable()).setLevel(0);
            }

            bottomBar.setVisibility(VISIBLE);

        }

        // Runs last so the playing and live colours win over the backgrounds set above.
        updateColors(isSelected());
    }

    /**
     * Selection only changes the look while no match is bound; once matchData is set, updateColors
     * ignores the flag.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateColors(selected);
    }

    /**
     * Without match data, only the background follows selection. Otherwise playing wins: a dark
     * grey background, white text and the flashing bottom bar. A live match that is not playing
     * gets the live colour, and any other match gets white.
     */
    private void updateColors(boolean selected) {
        if (matchData == null) {
            rootLayout.setBackgroundColor(selected ? Color.parseColor("#525252") : Color.WHITE);
            return;
        } else if (matchData.isPlaying) {
            rootLayout.setBackgroundColor(Color.parseColor("#525252"));
        } else {
            rootLayout.setBackgroundColor(matchData.matchState == MatchState.Current
                    ? getResources().getColor(R.color.live_color)
                    : Color.WHITE);
        }

        fromTimeText.setTextColor(matchData.isPlaying ? getResources().getColor(R.color.white) : getResources().getColor(netm.de.teaserview.R.color.font_color_general));
        toTimeText.setTextColor(matchData.isPlaying ? getResources().getColor(R.color.white) : getResources().getColor(netm.de.teaserview.R.color.font_color_general));
        scoreText.setTextColor(matchData.isPlaying  ? getResources().getColor(R.color.white) :getResources().getColor(netm.de.teaserview.R.color.font_color_general));
        dateText.setTextColor(matchData.isPlaying ? getResources().getColor(R.color.white) :getResources().getColor(netm.de.teaserview.R.color.font_color_general));
        timeText.setTextColor(matchData.isPlaying ? getResources().getColor(R.color.white) :getResources().getColor(netm.de.teaserview.R.color.font_color_general));
        bottomBar.setBackgroundColor(matchData.isPlaying ? getResources().getColor(R.color.flashing_live_color) : getResources().getColor(R.color.live_color));

        // keep the current level across the image change
        int level = LevelListDrawable.class.cast(playButton.getDrawable()).getLevel();
        // Each state swaps in its normal icon or its white playing icon. These resources must be
        // LevelListDrawables for the cast just below.
        switch (matchData.matchState) {
            case Passed:
                playButton.setImageResource(matchData.isPlaying ? R.drawable.ic_fullscreen_white : R.drawable.ic_fullscreen);
                break;
            case Current:
                playButton.setImageResource(matchData.isPlaying ? R.drawable.ic_fullscreen_white : R.drawable.ic_fullscreen);
                break;
            case Upcoming:
                playButton.setImageResource(matchData.isPlaying ? R.drawable.ic_star_white_playing : R.drawable.ic_star_white);
                break;
        }
        LevelListDrawable.class.cast(playButton.getDrawable()).setLevel(level);
    }

    private void loadChannelLogo(String url) {
        BaseApplication.picassoInstance
                .load(url)
                .into(channelLogo);
    }

    /**
     * Each tick redraws the whole card, which moves the live progress bar forward against the new
     * current time.
     */
    @Subscribe
    public void onTimeElapsed(TimeElapsedEvent e) {
        refreshState();
    }

    /**
     * Redraws so a changed channel logo URL in the stream info is picked up.
     */
    @Subscribe
    public void onStreamInfoUpdated(StreamInfoUpdatedEvent event) {
        refreshState();
    }

    @Subscribe
    public void onLiveResultUpdated(LiveResultUpdatedEvent liveResultUpdatedEvent) {
        // Updates only when the match is live, or matchData.endedInHalfHour() holds, and the
        // event's gameId equals this match's id. The stored live data is then replaced and the
        // score rebuilt as in bindMatch.
        if ((matchData.matchState == MatchState.Current || matchData.endedInHalfHour()) && Objects.equal(matchData.matchInfo.matchId, liveResultUpdatedEvent.matchData.result.gameId)) {
            matchData.setLiveMatchData(liveResultUpdatedEvent.matchData);
            try {
                scoreText.setText(matchData.getLiveMatchData().result.homeTeam.score + ":" + matchData.getLiveMatchData().result.awayTeam.score);
            } catch (Exception e) {
                scoreText.setText("- : -");
            }

        }

    }

    private final Observer<Teams> teamsObserver = new AbstractObserver<Teams>() {
        @Override
        public void onNext(Teams teams) {
            updateTeams(teams);
        }

        // Enables the card and shows and records each team whose id matches homeTeamData or
        // awayTeamData; a team matching both ids is treated as home.
        public void updateTeams(Teams teams) {
            matchData.teams = teams;

            setEnabled(true);

            for (Team team : teams.list) {
                if (Objects.equal(team.teamId, homeTeamData.teamId)) {
                    showTeam(team, homeTeamName);
                    homeTeam = team;
                } else if (Objects.equal(team.teamId, awayTeamData.teamId)) {
                    showTeam(team, awayTeamName);
                    awayTeam = team;
                }
            }

            // Rewrites the shared list in place to exactly home then away, so index 0 is the home
            // team for togglePlayback. A team absent from the response leaves null, or an earlier
            // value, in its slot.
            List<Team> localTeams = matchData.teams.list;
            localTeams.clear();
            localTeams.add(homeTeam);
            localTeams.add(awayTeam);
        }
    };

    /**
     * Result of adding a reminder: stores its id and sets the star to level 1.
     */
    private final Observer<ReminderEvent> reminderObserver = new AbstractObserver<ReminderEvent>() {
        @Override
        public void onNext(ReminderEvent reminder) {
            setReminderId(reminder);

        }

        public void setReminderId(ReminderEvent reminder) {
            reminderId = reminder.reminderId;

            LevelListDrawable
            .class
            .cast(playButton.getDrawable())
            .setLevel(1);
        }
    };

    /**
     * Result of removing a reminder: resets the id to -1 and sets the star to level 0.
     */
    private final Observer<Integer> reminderRemovedObserver = new AbstractObserver<Integer>() {
        @Override
        public void onNext(Integer reminder) {
            clearReminderId(reminder);

        }

        public void clearReminderId(Integer reminder) {
            reminderId = -1;

            LevelListDrawable
                    .class
                    .cast(playButton.getDrawable())
                    .setLevel(0);
        }
    };

    /**
     * Result of a reminder lookup for this match; a null reminder means none is stored.
     */
    private final Observer<Reminder> reminderStateObserver = new AbstractObserver<Reminder>() {
        @Override
        public void onNext(Reminder reminder) {

            applyReminder(reminder);

        }

        public void applyReminder(Reminder reminder) {
            reminderId = reminder == null ? -1 : reminder.id;
            // The star level is changed only for Upcoming matches, where the button is the
            // reminder toggle; in other states the level belongs to playback.
            if (matchData != null && matchData.matchState == MatchState.Upcoming) {
                if (reminder == null) {
                    LevelListDrawable
                    .class
                    .cast(playButton.getDrawable())
                    .setLevel(0);
                } else {
                    LevelListDrawable
                    .class
                    .cast(playButton.getDrawable())
                    .setLevel(1);
                }
            }


        }
    };

    /**
     * A removal for any match triggers a new lookup for this card's match, so a change made
     * elsewhere shows up here too.
     */
    @Subscribe
    public void onReminderRemoved(ReminderRemovedEvent reminderRemovedEvent) {
        ReminderController.findReminder(String.valueOf(matchData.matchInfo.matchId)).subscribe(reminderStateObserver);
    }

    @Subscribe
    public void onReminderAdded(ReminderAddedEvent event) {
        ReminderController.findReminder(String.valueOf(matchData.matchInfo.matchId)).subscribe(reminderStateObserver);
    }

    @Subscribe
    public void onReminderEvent(ReminderEvent e) {
        // Clicks the card itself when its match's reminder fires (the reminder keeps the match id as
        // text): the match-day page selects it, the OSD toggles playback.
        if (Objects.equal(String.valueOf(matchData.matchInfo.matchId), e.objectId)) performClick();
    }

    /**
     * Keeps the button level and isPlaying in step with the player. A video start for this match
     * sets isPlaying and level 1, and any other start only drops the level to 0. Only a completed
     * stop of this match clears isPlaying.
     */
    @Subscribe
    public void onPlayerEvent(PlayerEvent e) {
        if (e instanceof PlayerEvent.Started) {
            PlayerEvent.Started s = PlayerEvent.Started.class.cast(e);
            if (s.videoEnabled && Objects.equal(s.position, matchData.matchInfo.matchId)) {
                matchData.isPlaying = true;
                LevelListDrawable
                        .class
                        .cast(playButton.getDrawable())
                        .setLevel(1);
            } else {
                LevelListDrawable
                        .class
                        .cast(playButton.getDrawable())
                        .setLevel(0);
            }
        } else if (e instanceof PlayerEvent.Stopped) {
            PlayerEvent.Stopped s = PlayerEvent.Stopped.class.cast(e);
            if (s.completed && Objects.equal(s.position, matchData.matchInfo.matchId)) {
                matchData.isPlaying = false;
                LevelListDrawable
                    .class
                    .cast(playButton.getDrawable())
                    .setLevel(0);
        }
        }

        // Recolours after every player event, including events about other matches.
        updateColors(isSelected());
    }

    /**
     * Registers on the bus on every attach and fixes the card's size and side margins from
     * dimension resources, with each margin half the general margin. The cast requires the parent
     * to supply MarginLayoutParams.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaseApplication.eventBus.register(this);

        Resources r = getResources();
        ViewGroup.MarginLayoutParams params = MarginLayoutParams.class.cast(getLayoutParams());
        params.width = r.getDimensionPixelSize(R.dimen.match_box_width);
        params.height = r.getDimensionPixelSize(R.dimen.match_box_height);
        params.rightMargin = params.leftMargin = r.getDimensionPixelSize(R.dimen.margin_general) / 2;

        // The first attach binds the data. updateState runs first so that bindMatch and
        // refreshState see the current match state.
        if (!initialized) {
            initialized = true;

            matchData.updateState();
            bindMatch();
            refreshState();

            // A stored reminder, if there is one, sets reminderId and the star level through
            // reminderStateObserver.
            ReminderController
                    .findReminder(String.valueOf(matchData.matchInfo.matchId))
                    .subscribe(reminderStateObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        subscriptions.unsubscribe();
        // Pairs with the register in onAttachedToWindow, so the bus drops its reference to the
        // detached card.
        BaseApplication.eventBus.unregister(this);
    }

    /**
     * The tag doubles as the match: any tag set here is cast to MatchData, so another type throws
     * ClassCastException and null clears the match.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        matchData = MatchData.class.cast(getTag());
    }

    /**
     * The channel is used only as part of the play request in togglePlayback and in the play
     * button handler.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

}
