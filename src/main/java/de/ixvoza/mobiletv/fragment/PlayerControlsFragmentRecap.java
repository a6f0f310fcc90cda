/*
 * Drives the on-screen controls for recorded playback. While the fragment is started, it takes
 * elapsed-time, pause/resume and OSD-toggle events from the shared event bus and applies them to
 * the seek bar and the play/pause button. User input on those views goes back out on the bus as
 * seek, pause, resume or stop-request commands. The arguments must hold a MatchData under its
 * class name and an IsMatchDay flag before onCreate runs.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.TeamData;
import de.ixvoza.mobiletv.view.TimeLabelSeekBar;
import de.ixvoza.mobiletv.widget.AbstractOnSeekBarChangeListener;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class PlayerControlsFragmentRecap extends PlayerControlsFragment {

    private boolean isTablet;

    private boolean isMatchDay;

    private ImageButton playPauseButton;

    private TimeLabelSeekBar seekBar;

    private MatchData matchData;

    private TeamData homeTeam;

    /**
     * Bus handlers live on this inner object, which is registered in onStart and unregistered in
     * onStop, so they only reach seekBar and playPauseButton after onCreateView has assigned them.
     */
    private final Object playerEventSubscriber = new Object() {

        @Subscribe
        public void onTimeElapsed(PlayerEvent.TimeElapsed event) {
            // The same position feeds the seek bar and the inherited elapsedPeriod, so it must use
            // the unit of the bar's max; formatTime reads progress as milliseconds.
            seekBar.setProgress(event.position);
            elapsedPeriod.setPeriod(event.position);
        }

        @Subscribe
        public void onResumed(PlayerEvent.Resumed event) {
            // Selected means paused; the click handler reads this flag to choose between Resume
            // and Pause.
            playPauseButton.setSelected(false);
        }

        @Subscribe
        public void onPaused(PlayerEvent.Paused event) {
            playPauseButton.setSelected(true);
        }

        @Subscribe
        public void onPlayerCommand(PlayerCommand command) {
            if (command instanceof PlayerCommand.ChangeOSDVisibility) {
                // Seek bar visibility stands in for the OSD state, because hideOsd and showOsd
                // always change it along with the base controls.
                if (seekBar.getVisibility() == View.VISIBLE) {
                    hideOsd();
                } else {
                    showOsd();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, or onCreate throws.
        matchData = (MatchData) getArguments().getSerializable(MatchData.class.getName());
        isMatchDay = getArguments().getBoolean("IsMatchDay");
        isTablet = getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public void hideOsd() {
        super.hideOsd();
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the controls around
        // it do not move.
        seekBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOsd() {
        super.showOsd();
        seekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void updatePreparedState(PlayerEvent.Prepared state) {
        // seekBar is null until onCreateView has run, so a Prepared state arriving earlier leaves
        // the max unset. VideoView posts (duration, maxVolume, volume): the duration is the first.
        if (seekBar != null) {
            seekBar.setMax(state.width);
        }
        super.updatePreparedState(state);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_player_controls_osd, container, false);
        initViews();
        playPauseButton = (ImageButton) rootView.findViewById(R.id.playPauseButton);
        if(isMatchDay) {
            // On match days the full-screen button is given a new icon, and clicking it posts a
            // StopRequestEvent instead of its usual action.
            fullScreenButton.setImageResource(R.drawable.ic_description_white_24dp);
            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.eventBus.post(new StopRequestEvent());
                }
            });
        }
        seekBar = (TimeLabelSeekBar) rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new AbstractOnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBarT, int progress, boolean fromUser) {
                // Only the label follows the drag; for example, progress 125000 is shown as
                // "02:05".
                seekBar.setLabelText(formatTime(progress));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBarT) {
                // A seek is posted once, when the touch is released, not on every progress step.
                BaseApplication.eventBus.post(new PlayerCommand.Seek(seekBarT.getProgress()));
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    BaseApplication.eventBus.post(new PlayerCommand.Resume());
                } else {
                    BaseApplication.eventBus.post(new PlayerCommand.Pause());
                }
            }
        });
        // homeTeam is set only when the list holds exactly two teams, and then it takes the first
        // one; otherwise it stays null.
        if(matchData.teamDataList != null && matchData.teamDataList.size() == 2) {
            homeTeam = matchData.teamDataList.get(0);
        }
        if(isMatchDay) {
            // On match days the button is then removed from the layout after it was rebound above.
            fullScreenButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseApplication.eventBus.register(playerEventSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseApplication.eventBus.unregister(playerEventSubscriber);
    }

    /**
     * Minutes are whole minutes with no wrap into hours, and seconds are the remainder. For
     * example, 3723000 ms gives 62 minutes and 3723 - 3720 = 3 seconds, shown as "62:03".
     */
    private String formatTime(long ms) {
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(ms),
                TimeUnit.MILLISECONDS.toSeconds(ms)
                        - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(ms)));
    }

}
