/*
 * Shows a playlist player screen with a cover-flow pager, an optional track list, playback
 * controls, a seek bar and track info, all driving one shared player. setupViews reads the
 * playlist, track and position that newInstance stores in the arguments, then wires the controls,
 * pager and listeners. onResume registers on the event bus and calls attachPlayer, which reuses or
 * creates a PlaylistPlayer through DeezerPlayerManager; onPause undoes both. Player callbacks and
 * position updates feed updateTrackInfo, which syncs the labels, cover, pager and list. Users
 * without a subscription get a fixed 30-second seek bar and are stopped at 30 seconds, and a
 * Handler debounces page swipes and checks 3 seconds after each skip that playback really started.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.deezer.sdk.model.PlayableEntity;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.PlaylistPlayer;
import com.deezer.sdk.player.event.PlayerState;
import com.deezer.sdk.player.event.PlayerWrapperListener;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.DeezerPagerAdapter;
import de.ixvoza.mobiletv.adapter.DeezerTracklistAdapter;
import de.ixvoza.mobiletv.api.DeezerLoginManager;
import de.ixvoza.mobiletv.api.DeezerPlayerManager;
import de.ixvoza.mobiletv.api.DeezerTrackManager;
import de.ixvoza.mobiletv.dialog.DeezerOptionDialog;
import de.ixvoza.mobiletv.event.DeezerLoginEvent;
import de.ixvoza.mobiletv.event.DeezerPlayerEvent;
import de.ixvoza.mobiletv.event.DeezerUserStatusEvent;
import de.ixvoza.mobiletv.interfaces.DeezerPlayerListener;
import de.ixvoza.mobiletv.interfaces.OnMediaClickListener;
import de.ixvoza.mobiletv.model.Playlist;
import de.ixvoza.mobiletv.model.Track;
import de.ixvoza.mobiletv.transformations.GrayscaleTransformation;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DialogUtils;
import de.ixvoza.mobiletv.view.CoverFlowContainer;
import de.ixvoza.mobiletv.view.MediaControlView;

/**
 * Implements the page-change listener to turn swipes into track skips, and PlayerWrapperListener
 * to receive the SDK player's callbacks; attachPlayer adds it to the player and detachPlayer
 * removes it.
 */
public class DeezerPlayerFragment extends Fragment implements ViewPager.OnPageChangeListener, PlayerWrapperListener {

    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.subtitle) TextView mSubtitle;
    @Bind(R.id.progress) SeekBar mProgress;
    @Bind(R.id.playerview_content) ImageView mCoverBig;
    @Bind(R.id.controller) MediaControlView mMediaController;
    /**
     * Nullable because the layout may lack a track list; each use in this class checks for null
     * first.
     */
    @Nullable @Bind(R.id.tracklist) ListView mTracklist;

    @Bind(R.id.pager_container) CoverFlowContainer mPagerContainer;

    @Bind(R.id.elapsed_time) TextView mElapsedTime;
    @Bind(R.id.duration) TextView mDuration;

    private Track currentTrack;
    private Playlist playlist;
    private DeezerPlayerManager playerManager;
    private DeezerPlayerListener playerListener;
    private DeezerTracklistAdapter tracklistAdapter;
    /**
     * True when the arguments carry a track; attachPlayer clears it once it has started playback
     * at position, so a later resume does not restart.
     */
    private boolean pendingAutoPlay;
    private DeezerPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Row highlighted last, so updateTrackInfo can un-highlight it before highlighting the new
     * row; it starts at 0.
     */
    private int selectedTrackIndex;
    /**
     * Track index to start at; it comes from the arguments and is overwritten with the player's
     * current index before a premium-login rebuild.
     */
    private int position;
    private DeezerOptionDialog optionDialog;
    private Handler handler = new Handler();
    /**
     * Skips to the pager's current page; onPageSelected posts it after a 400 ms delay.
     */
    private Runnable pageSelectRunnable;
    /**
     * Reset by checkPlaybackStarted and set only when the player reports PLAYING; the delayed
     * check reads it to decide whether to stop.
     */
    private boolean playbackStarted = false;


    /**
     * The "track", "playlist" and "position" keys are read back in setupViews; with a null track
     * the screen opens without autoplay.
     */
    public static DeezerPlayerFragment newInstance(Playlist playlist, Track currentTrack, int position) {
        DeezerPlayerFragment fragment = new DeezerPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("track", currentTrack);
        args.putSerializable("playlist", playlist);
        args.putInt("position", position);

        fragment.setArguments(args);

        return fragment;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deezer_player, container, false);
        setupViews(v);
        return v;
    }



    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.eventBus.register(this);
        attachPlayer();
    }



    @Override
    public void onPause(){
        super.onPause();
        // Unregistering here means login, status and player events reach the fragment only while
        // it is resumed.
        BaseApplication.eventBus.unregister(this);
        // Only this fragment's listeners are removed; the player stays in the manager, so playback
        // survives a pause.
        detachPlayer();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        viewPager.removeOnPageChangeListener(this);
        // Drops the pending page-select and playback-check runnables, which touch views and
        // playerManager, so none runs after the view is destroyed.
        handler.removeCallbacksAndMessages(null);
    }



    private void setupViews(View v){
        ButterKnife.bind(this, v);

        ((MainActivity) getActivity()).getActionBarManager().setHomeAsUpEnabled(true);

        if (getArguments().getSerializable("playlist") != null) {
            playlist = (Playlist) getArguments().getSerializable("playlist");
        }

        /* Extract track information from arguments */
        if (getArguments() != null && getArguments().getSerializable("track") != null) {
            currentTrack = (Track) getArguments().getSerializable("track");
            position = getArguments().getInt("position");
            mProgress.setPadding(0, 0, 0, 0);
            // Tells attachPlayer to start playback at position as soon as a player is available.
            pendingAutoPlay = true;
        }
        else {
            pendingAutoPlay = false;
        }

        mMediaController.setOnMediaClickListener(new OnMediaClickListener() {
            @Override
            public void onPlayClick() {
                /* if no track is selected start playing the playlist at the current position */
                if(playerManager.getCurrentTrack2() == null && playerManager.getPlayer() != null && playerManager.getPlayer() instanceof PlaylistPlayer){
                    // Starts the playlist at the index this screen was opened with.
                    playerManager.playPlaylist2(playlist.id, position);
                }

                if(playerManager.getPlayerState() == PlayerState.PAUSED){
                    // play() is tried only from PAUSED, and its boolean result becomes the
                    // controller's playing state.
                    mMediaController.setPlaying(playerManager.play());
                }
            }

            @Override
            public void onPauseClick() {
                if(playerManager.getPlayerState() == PlayerState.PLAYING){
                    // pause() returns success, so a successful pause is shown as not playing.
                    mMediaController.setPlaying(!playerManager.pause());
                }
            }

            @Override
            public void onNextClick() {
                // skipToNext's result sets the button state, and checkPlaybackStarted arms the
                // 3-second check in case the player never reaches PLAYING.
                mMediaController.setPlaying(playerManager.skipToNext());
                checkPlaybackStarted();
            }

            @Override
            public void onPreviousClick() {
                mMediaController.setPlaying(playerManager.skipToPrevious());
                checkPlaybackStarted();
            }
        });

        if (mTracklist != null) {
            tracklistAdapter = new DeezerTracklistAdapter();
            // Rows are built from the same playlist as the pager, so a list position and a pager
            // index name the same track.
            tracklistAdapter.addRenderables(DeezerTrackManager.createRenderables(getActivity(), playlist));
            mTracklist.setAdapter(tracklistAdapter);
        }

        playerListener = new DeezerPlayerListener() {
            @Override
            public void onPositionChanged(long positionMs) {
                 mElapsedTime.setText(Common.formatMillis(positionMs));
                 // Progress is in milliseconds, the same unit updateSeekBarState uses for the seek
                 // bar's max.
                 mProgress.setProgress((int) positionMs);
                 /* If playback position is 30 seconds and above stop playback for non logged in users and for users without subscription */
                 if((DeezerLoginManager.getCurrentUser() == null || DeezerLoginManager.getCurrentUser().status == 0) && positionMs >= 30 * 1000L){
                     // While the dialog is up, repeated position updates do not call stop again;
                     // wasShown limits the dialog to a single showing.
                     if(!optionDialog.isShowing()){
                         playerManager.stop();
                         mMediaController.setPlaying(false);
                         if (!optionDialog.isShowing() && !optionDialog.wasShown()) {
                             optionDialog.show(getActivity().getSupportFragmentManager(), "");
                         }
                     }
                 }
            }

            @Override
            public void onPlayerStateChanged(PlayerState state, long position) {
                if(state == PlayerState.PLAYING){
                    // No other state clears the flag; only checkPlaybackStarted resets it.
                    playbackStarted = true;
                }
            }
        };

        /* Setup view pager with track information */
        viewPager = mPagerContainer.getViewPager();

        pagerAdapter = new DeezerPagerAdapter(playlist.tracks);

        // Keeps five pages on each side alive, and the unclipped children let neighbouring covers
        // draw beyond their bounds for the cover-flow look.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setClipChildren(false);
        // The listener is removed while the initial page is set, so the jump to position posts no
        // skip; removing it first also avoids adding it twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.setCurrentItem(position, false);
        viewPager.addOnPageChangeListener(this);
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                /* Page is off-screen to the left */
                if(position < -1){
                    page.setScaleX(0.6f);
                    page.setScaleY(0.6f);
                }
                /* Page is visible: scale depending on the distance from the center */
                else if(position <= 1){
                    // Example: the centred page at 0 gives scale 1 and size 0.6 + 0.5 = 1.1; at
                    // ±0.5 it is 0.85; at ±1 it is 0.6, which matches the off-screen size, so
                    // pages don't jump when they cross the edge.
                    float scale = Math.abs(Math.abs(position) - 1);
                    page.setScaleX(0.6f + scale / 2);
                    page.setScaleY(0.6f + scale / 2);
                }
                /* Page is off-screen to the right */
                else{
                    page.setScaleX(0.6f);
                    page.setScaleY(0.6f);
                }
            }
        });

        // The dialog is fetched after playerListener is built; this works only because the
        // listener reads optionDialog when positions arrive, not when it is created.
        optionDialog = DeezerOptionDialog.getInstance();

        pageSelectRunnable = new Runnable() {
            @Override
            public void run() {
                // Clears any other pending copy, so one settled page leads to one skip.
                handler.removeCallbacks(pageSelectRunnable);

                // A failed skip shows the stopped state and a toast; a successful one arms the
                // 3-second start check.
                if(!playerManager.skipToTrack(viewPager.getCurrentItem())){
                   mMediaController.setPlaying(false);
                   Toast.makeText(getActivity(), R.string.no_track_available, Toast.LENGTH_SHORT).show();
                }
                else{
                    checkPlaybackStarted();
                }
            }
        };
    }


    /**
     * Checks whether the playback really starts after a delay of 3 seconds
     */
    private void checkPlaybackStarted(){
        // The flag is reset before the delayed check is posted; if onPlayerStateChanged has not
        // reported PLAYING within 3000 ms, the player is stopped and a toast is shown.
        playbackStarted = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check skips the work when the views have been unbound by then.
                if(!playbackStarted && mMediaController != null){
                    mMediaController.setPlaying(false);
                    playerManager.stop();
                    Toast.makeText(getActivity(), R.string.no_track_available, Toast.LENGTH_SHORT).show();
                }
            }
        }, 3 * 1000);
    }



    /**
     * Reflect we are playing this playlist, this new track
     */
    private void updateTrackInfo() {
        // Adopts the player's track when none is set or the ids differ. For example, with
        // currentTrack id 5 and the player on id 7, a readable track replaces currentTrack. An
        // unreadable one returns before any UI update, and with no player currentTrack stays as it
        // is.
        if (currentTrack == null || (playerManager.getCurrentTrack2() != null && currentTrack.id != playerManager.getCurrentTrack2().id)) {
            if(playerManager.getPlayer() != null) {
                /* If current track is not readable show a toast and return */
                if (!playerManager.getCurrentDeezerTrack().isReadable()) {
                    Toast.makeText(getActivity(), R.string.no_track_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    currentTrack = playerManager.getCurrentTrack2();
                }
            }
        }

        if(currentTrack != null){
            /* Update seek bar */
            mElapsedTime.setText(Common.formatMillis(playerManager.getPosition()));
            // The seek bar's max is set before its progress, because the SeekBar clamps progress
            // to the current max.
            updateSeekBarState();
            mProgress.setProgress((int) playerManager.getPosition());
            mTitle.setText(currentTrack.title);
            mSubtitle.setText(currentTrack.interpret);

            /* Update player content image */
            BaseApplication.picassoInstance.load(currentTrack.coverBig).fit().centerCrop().transform(new GrayscaleTransformation()).into(mCoverBig);

            /* Scroll view pager to current track position */
            viewPager.removeOnPageChangeListener(this);

            if(playerManager.getCurrentTrack2() != null){
                viewPager.setCurrentItem(playerManager.getCurrentTrackIndex2(), true);
            }

            viewPager.addOnPageChangeListener(this);

            /* Update list view */
            if(mTracklist != null){
                int selectedPosition = playerManager.getCurrentTrackIndex2();
                // The old row is un-highlighted and the new one highlighted, and
                // notifyDataSetChanged then redraws both.
                tracklistAdapter.getItem(selectedTrackIndex).setHighlighted(false);
                tracklistAdapter.getItem(selectedPosition).setHighlighted(true);

                // The list scrolls only when the index is below the row count.
                if(tracklistAdapter.getCount() > selectedPosition){
                    mTracklist.setSelection(selectedPosition);

                }
                tracklistAdapter.notifyDataSetChanged();
                // Remembered so the next call can un-highlight this row.
                selectedTrackIndex = playerManager.getCurrentTrackIndex2();
            }
        }
        else{
            // With no track known, the controls show stopped and the user gets the
            // unavailable-track toast.
            mMediaController.setPlaying(false);
            Toast.makeText(getActivity(), R.string.no_track_available, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Updates the mProgress seekbar depending on the user's login and subscription state
     */
    private void updateSeekBarState(){
        /* If a user is logged in with subscription another seek bar picture is used and the duration of a track is readable */
        if(DeezerLoginManager.isSessionValid() && DeezerLoginManager.getCurrentUser() != null && DeezerLoginManager.getCurrentUser().status > 0){
            // Subscribers see the full length. Duration is in seconds and the max in milliseconds,
            // so a 215-second track gives a max of 215000.
            mDuration.setText(Common.formatSeconds(currentTrack.duration));
            mProgress.setMax((int) currentTrack.duration * 1000);
            mProgress.setClickable(true);
            // Removes the touch blocker that the other branch installs, so the thumb can be
            // dragged again.
            mProgress.setOnTouchListener(null);
            mProgress.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb));
        }
        /* No user is logged in or user has no subscription */
        else{
            mProgress.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_inactive));
            mDuration.setText(Common.formatSeconds(30L));
            // 30 * 1000 = 30000 ms, which matches the 30-second stop in onPositionChanged, so the
            // bar fills exactly when playback is cut.
            mProgress.setMax(30 * 1000);
            mProgress.setClickable(false);
            mProgress.setOnSeekBarChangeListener(null);
            mProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every touch keeps the user from dragging the thumb.
                    return true;
                }
            });
        }
    }



    /**
     * Attach to PlaylistPlayer engine created
     */
    private void attachPlayer() {
        /* Update the event handler of the shared player */
        playerManager = DeezerPlayerManager.withListener(playerListener);
        /* Update the listener of the player */
        if(playerManager.getPlayer() != null && playerManager.getPlayer() instanceof PlaylistPlayer){
            ((PlaylistPlayer) playerManager.getPlayer()).addPlayerListener(this);
        }

        /* Update UI with current state */
        updateTrackInfo();

        if(playerManager.getPlayer() != null && playerManager.getPlayer() instanceof PlaylistPlayer){
            // Reuse path: the button reflects the live state, and autoplay is a skip to position
            // within the existing player.
            mMediaController.setPlaying(playerManager.getPlayerState() == PlayerState.PLAYING);

            /* Start playing immediately if activated */
            if (pendingAutoPlay) {
                playerManager.skipToTrack(position);
                pendingAutoPlay = false;
            }
        }
        else {
            /* Create a brand new player engine and create a player manager for it */
            try {
                // A new player needs the application context, the login manager's connect object
                // and a network checker; on failure the error is logged and the method returns
                // before autoplay and before the seek listener is installed.
                PlaylistPlayer player = new PlaylistPlayer(this.getActivity().getApplication(), DeezerLoginManager.getConnect(), new WifiAndMobileNetworkStateChecker());
                /* Add this fragment as player listener */
                player.addPlayerListener(this);

                /* Attach player to the player manager */
                playerManager.attachPlayer(player);
            }
            catch (TooManyPlayersExceptions | DeezerError e) {
                e.printStackTrace();
                return;
            }

            /* Start playing immediately if activated */
            if (pendingAutoPlay && playerManager.playPlaylist2(playlist.id, position)) {
                mMediaController.setPlaying(true);
                pendingAutoPlay = false;
            }
        }

        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is in milliseconds, matching the max set in updateSeekBarState.
                playerManager.getPlayer().seek(seekBar.getProgress());
            }
        });
    }



    /**
     * Detach from PlaylistPlayer engine. The player itself stays attached to the player manager.
     */
    private void detachPlayer() {
        // Clearing the listener stops position updates from reaching this fragment's views while
        // it is paused.
        playerManager.setListener(null);
        if (playerManager.getPlayer() instanceof PlaylistPlayer) {
            ((PlaylistPlayer) playerManager.getPlayer()).removePlayerListener(this);
        }
    }


    /*****************************
     * PlayerWrapperListener impl.
     ****************************/

    @Override
    public void onAllTracksEnded() {
        // After the last track the player rewinds to the first track and pauses, so a later play
        // starts from the top.
        playerManager.skipToTrack(0);
        playerManager.pause();
        mMediaController.setPlaying(false);
    }


    @Override
    public void onPlayTrack(PlayableEntity track) {
        // The position is reset before updateTrackInfo reads it for the elapsed time and progress.
        playerManager.resetPosition();
        mMediaController.setPlaying(true);

        if (track instanceof com.deezer.sdk.model.Track) {
            // Converting to the model track lets updateTrackInfo compare by id with the player's
            // current track.
            currentTrack = DeezerTrackManager.toModelTrack((com.deezer.sdk.model.Track) track);
        }

        updateTrackInfo();
    }

    @Override
    public void onTrackEnded(PlayableEntity Track) {
    }

    @Override
    public void onRequestException(Exception e, Object requestId) {
        // Every request exception is shown to the user as an unavailable track.
        mMediaController.setPlaying(false);
        Toast.makeText(getActivity(), R.string.no_track_available, Toast.LENGTH_SHORT).show();
    }


    @Nullable
    @OnItemClick(R.id.tracklist)
    public void onTrack(int position) {
        // List positions index the same playlist as the player.
        playerManager.skipToTrack(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each selection cancels the pending skip, so only the page still selected 400 ms later is
        // played; for example, fast swipes across pages 2, 3 and 4 lead to a single
        // skipToTrack(4).
        handler.removeCallbacks(pageSelectRunnable);
        handler.postDelayed(pageSelectRunnable, 400);
    }

    /**
     * Listen for log ins and update the current player depending of the user subscription
     */
    @Subscribe
    public void onDeezerLogin(DeezerLoginEvent event){
        // Only premium logins rebuild the player: the current index is saved into position, then
        // the fragment detaches, releases the player and runs attachPlayer again.
        if(event.premium){
            // playerManager is still null if the fragment has never been resumed.
            if(playerManager != null){
                position = playerManager.getCurrentTrackIndex2();
                detachPlayer();
                playerManager.release();
            }
            if(mMediaController != null){
                mMediaController.setPlaying(false);
            }
            attachPlayer();
        }
    }


    /**
     * Listen for user status changes and reinitialize the player
     */
    @Subscribe
    public void onUserStatusChanged(DeezerUserStatusEvent event){
        if(event.userActive){
            // Reuses the login handler; the player is rebuilt only if the constructed event has
            // its premium flag set.
            onDeezerLogin(new DeezerLoginEvent(false, true));
        }
    }


    /**
     * Listen for player errors / reactivation and updates the UI depending on the changes
     */
    @Subscribe
    public void onPlayerEventChanged(DeezerPlayerEvent event){
        if(event.getPlayerEvent() == DeezerPlayerEvent.PlayerEvent.ERROR){
            DialogUtils.showErrorDialog(getFragmentManager(), getString(R.string.deezer_error_title), getString(R.string.deezer_error_message), getString(R.string.button_accept));
            // An error shows a dialog and stops the player.
            playerManager.stop();
        }

        // Only STARTED shows the playing state; every other event, ERROR included, shows stopped.
        mMediaController.setPlaying(event.getPlayerEvent() == DeezerPlayerEvent.PlayerEvent.STARTED);
    }
}
