/*
 * Shows one playlist as a track list with a now-playing footer and drives its playback through
 * DeezerPlayerManager. setupViews reads the playlist from the arguments, builds a
 * DeezerPlayerListener and attaches this fragment to any PlaylistPlayer that already exists. It
 * then wires the list header, the footer and the media controller. startPlayback creates the
 * PlaylistPlayer on first use; after that, SDK callbacks such as onPlayTrack and bus events keep
 * the footer, the header's play state and the highlighted row in step through updateTrackInfo. The
 * manager's listener is shared with the activity, so this fragment sets it again on resume and
 * before playback, and clears it when the view is destroyed.
 */
package de.ixvoza.mobiletv.fragment;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import de.ixvoza.mobiletv.adapter.DeezerTracklistAdapter;
import de.ixvoza.mobiletv.api.DeezerLoginManager;
import de.ixvoza.mobiletv.api.DeezerPlayerManager;
import de.ixvoza.mobiletv.api.DeezerTrackManager;
import de.ixvoza.mobiletv.dialog.DeezerOptionDialog;
import de.ixvoza.mobiletv.event.DeezerLoginEvent;
import de.ixvoza.mobiletv.event.DeezerPlayerEvent;
import de.ixvoza.mobiletv.event.DeezerUserStatusEvent;
import de.ixvoza.mobiletv.interfaces.DeezerPlayerListener;
import de.ixvoza.mobiletv.interfaces.DeezerPlaylistPlay;
import de.ixvoza.mobiletv.interfaces.OnMediaClickListener;
import de.ixvoza.mobiletv.model.Playlist;
import de.ixvoza.mobiletv.model.Track;
import de.ixvoza.mobiletv.util.AnimationListener;
import de.ixvoza.mobiletv.util.DialogUtils;
import de.ixvoza.mobiletv.view.MediaControlView;
import de.ixvoza.mobiletv.viewholder.DeezerPlaylistHeaderHolder;

public class DeezerPlaylistPlayerFragment extends Fragment implements PlayerWrapperListener {

    /**
     * Comes from DeezerOptionDialog.getInstance() at the end of setupViews and is shown by the
     * position listener once the preview limit is reached.
     */
    private DeezerOptionDialog optionDialog;

    @Bind(R.id.media_controller)
    MediaControlView mMediaController;

    @Bind(R.id.tracklist)
    ListView mTracklist;

    @Bind(R.id.track_title)
    TextView mTrackTitle;

    @Bind(R.id.track_subtitle)
    TextView mTrackSubtitle;

    @Bind(R.id.track_cover)
    ImageView mTrackCover;

    @Bind(R.id.bottom_layout)
    LinearLayout mFooterLayout;

    /**
     * Read from the "playlist" argument in setupViews; it stays null if the fragment was created
     * without that argument.
     */
    private Playlist playlist;
    private LayoutInflater inflater;

    private DeezerPlayerManager playerManager;
    /**
     * Kept so that the same listener instance can be handed back to playerManager after something
     * else has cleared it.
     */
    private DeezerPlayerListener playerListener;

    private LayoutTransition footerTransition;

    /**
     * The adapter position that updateTrackInfo last highlighted. It starts at 0, so the first
     * update clears row 0 before it highlights the current track.
     */
    private int currentTrackIndex;
    private DeezerTracklistAdapter trackAdapter;
    private DeezerPlaylistHeaderHolder headerHolder;

    /**
     * Stores the playlist as a Serializable under the "playlist" key, which setupViews reads back.
     * Because it travels in the arguments, the framework restores it when it recreates the
     * fragment.
     */
    public static DeezerPlaylistPlayerFragment newInstance(Playlist playlist) {
        final DeezerPlaylistPlayerFragment fragment = new DeezerPlaylistPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("playlist", playlist);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_deezer_playlist_player, container, false);
        setupViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause. updateTrackInfo refreshes the
        // footer for anything that played while this screen was hidden.
        BaseApplication.bus.register(this);
        // MainActivity clears the shared listener (withListener(null)) on pause; it is set again.
        playerManager.setListener(playerListener);

        updateTrackInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register in onResume, so bus events are handled only while the fragment is
        // resumed.
        BaseApplication.bus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Detaches this fragment's listeners from the manager and the player but does not release
        // the player, so playback can go on after leaving the screen.
        releasePlayer();
    }

    private void setupViews(View view) {
        ((MainActivity) getActivity()).getActionBarManager().setDeezerMode(true);
        if (getArguments() != null) {
            if (getArguments().getSerializable("playlist") != null) {
                playlist = (Playlist) getArguments().getSerializable("playlist");
            }
        }

        // The listener is stored in playerListener in the same expression that passes it to
        // withListener, so later calls can reattach this exact instance.
        playerManager = DeezerPlayerManager.withListener(playerListener = new DeezerPlayerListener() {
            @Override
            public void onPositionChanged(long position) {
                // Without an active subscription playback is stopped after 30 seconds
                if (DeezerLoginManager.getCurrentUser() == null || DeezerLoginManager.getCurrentUser().status == 0) {
                    // 30000 ms is the 30-second preview limit.
                    if (position >= 30000 && !optionDialog.isShowing()) {
                        // Stopping also clears the current track's row highlight. The dialog opens
                        // only if it is not showing and does not report wasShown(), so later
                        // position updates do not prompt again.
                        playerManager.stop();
                        trackAdapter.getItem(playerManager.getCurrentTrackIndex2()).setHighlighted(false);
                        trackAdapter.notifyDataSetChanged();
                        if (!optionDialog.isShowing() && !optionDialog.wasShown()) {
                            optionDialog.show(DeezerPlaylistPlayerFragment.this.getActivity().getSupportFragmentManager(),"");
                        }
                    }
                }
            }

            @Override
            public void onPlayerStateChanged(PlayerState playerState, long position) {
                Log.d("DeezerLog", "Deezer onStateChanged: " + playerState.name());
            }
        });

        // A player left over from an earlier screen gets this fragment as its track listener here;
        // otherwise startPlayback subscribes when it creates a player.
        if (playerManager.getPlayer() != null && playerManager.getPlayer() instanceof PlaylistPlayer) {
            ((PlaylistPlayer) playerManager.getPlayer()).addPlayerListener(this);
        }

        ButterKnife.bind(this, view);
        inflater = LayoutInflater.from(getActivity());
        // Header and footer are inflated without a parent because ListView adds them itself.
        View header = inflater.inflate(R.layout.header_deezer_playlist, null, false);
        View footer = inflater.inflate(R.layout.footer_deezer_playlist, null, false);
        headerHolder = new DeezerPlaylistHeaderHolder(header);
        headerHolder.bindPlaylist(playlist, new DeezerPlaylistPlay() {
            @Override
            public void play() {
                startPlayback(0);
            }
        });

        footerTransition = mFooterLayout.getLayoutTransition();
        mFooterLayout.setOnClickListener(footerClickListener);
        // The footer and the media controller share one listener, and footerClickListener ignores
        // clicks whose view is the controller.
        mMediaController.setOnClickListener(footerClickListener);

        trackAdapter = new DeezerTracklistAdapter();
        trackAdapter.addRenderables(DeezerTrackManager.createRenderables(getActivity(), playlist));
        // Header and footer are added before setAdapter. The header shifts every click position by
        // one, which onTrack undoes, and the footer is added as not selectable.
        mTracklist.addFooterView(footer, null, false);
        mTracklist.addHeaderView(header);
        mTracklist.setAdapter(trackAdapter);

        mMediaController.setOnMediaClickListener(new OnMediaClickListener() {
            @Override
            public void onPlayClick() {
                // play() and pause() report whether the call took effect, and the icons change
                // only when it did.
                if (playerManager.play()) {
                    mMediaController.setPlaying(true);
                    headerHolder.setPlaying(true);
                }
            }

            @Override
            public void onPauseClick() {
                if (playerManager.pause()) {
                    mMediaController.setPlaying(false);
                    headerHolder.setPlaying(false);
                }
            }

            @Override
            public void onNextClick() {
                // The controller shows playing only if the skip succeeded.
                mMediaController.setPlaying(playerManager.skipToNext());
            }

            @Override
            public void onPreviousClick() {
                mMediaController.setPlaying(playerManager.skipToPrevious());
            }
        });

        optionDialog = DeezerOptionDialog.getInstance();
        // The footer starts visible only if a player is already playing or paused, for example
        // when the user comes back to this screen.
        mFooterLayout.setVisibility(playerManager.getPlayerState() == PlayerState.PLAYING || playerManager.getPlayerState() == PlayerState.PAUSED ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Acts as a toggle: if a player is playing it pauses, otherwise it starts. For example, with
     * no player, index 3 builds a PlaylistPlayer, calls playPlaylist2(playlist.id, 3) and then
     * play().
     */
    private void startPlayback(int index) {
        // A login (MainActivity.onDeezerLogin, onDeezerLogin here) clears the shared listener.
        playerManager.setListener(playerListener);
        if (playerManager.getPlayer() != null && playerManager.getPlayerState().equals(PlayerState.PLAYING)) {
            if (playerManager.pause()) {
                mMediaController.setPlaying(false);
                headerHolder.setPlaying(false);
            }
        } else {
            // Only a newly created player is loaded with the playlist; an existing paused player
            // just resumes and ignores index.
            if (playerManager.getPlayer() == null) {
                try {
                    PlaylistPlayer player = new PlaylistPlayer(getActivity().getApplication(), DeezerLoginManager.getConnect(), new WifiAndMobileNetworkStateChecker());
                    player.addPlayerListener(this);
                    playerManager.attachPlayer(player);
                } catch (TooManyPlayersExceptions | DeezerError tooManyPlayersExceptions) {
                    tooManyPlayersExceptions.printStackTrace();
                    Toast.makeText(getActivity(), R.string.deezer_playback_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                playerManager.playPlaylist2(playlist.id, index);
            }

            if (playerManager.play()) {
                mMediaController.setPlaying(true);
                headerHolder.setPlaying(true);
            }
        }
    }

    /**
     * Brings the footer, the play icons and the row highlight in line with the manager's current
     * track. If there is no track or the player is released, and the controller still shows
     * playing, playback is treated as failed and the shared player is released.
     */
    private void updateTrackInfo() {
        Track currentTrack = playerManager.getCurrentTrack2();

        if (currentTrack != null && playerManager.getPlayerState() != PlayerState.RELEASED) {
            // The entry animation runs only when the footer goes from hidden to shown, not on
            // every track change.
            if (mFooterLayout.getVisibility() != View.VISIBLE) {
                mFooterLayout.setVisibility(View.VISIBLE);
                mFooterLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.deezer_footer_in));
            }

            mTrackTitle.setText(currentTrack.title);
            mTrackSubtitle.setText(currentTrack.interpret);
            BaseApplication.picasso.load(currentTrack.coverMedium).into(mTrackCover);
            // Every state except PAUSED shows the playing icon.
            if (playerManager.getPlayerState() != PlayerState.PAUSED) {
                mMediaController.setPlaying(true);
                headerHolder.setPlaying(true);
            } else {
                mMediaController.setPlaying(false);
                headerHolder.setPlaying(false);
            }

            // Clears the old highlight, sets the new one and stores it. Moving from track 2 to
            // track 5, for example, unhighlights 2, highlights 5 and sets currentTrackIndex to 5.
            trackAdapter.getItem(currentTrackIndex).setHighlighted(false);
            trackAdapter.getItem(playerManager.getCurrentTrackIndex2()).setHighlighted(true);
            trackAdapter.notifyDataSetChanged();
            currentTrackIndex = playerManager.getCurrentTrackIndex2();
        } else if (mMediaController.isPlaying()) {
            mFooterLayout.setVisibility(View.INVISIBLE);
            headerHolder.setPlaying(false);
            mMediaController.setPlaying(false);
            // withListener(null) clears the shared listener before the player is released.
            DeezerPlayerManager.withListener(null).release();
            Toast.makeText(getActivity(), R.string.deezer_playback_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces this screen with the full DeezerPlayerFragment for the playlist and keeps this
     * screen on the back stack. Clicks on the media controller are skipped so that its own buttons
     * handle them.
     */
    View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.media_controller) {
                DeezerPlayerFragment fragment = DeezerPlayerFragment.newInstance(playlist, null, 0);
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state.
                getFragmentManager().beginTransaction().replace(R.id.main_container, fragment, Tags.deezerPlayerTag).addToBackStack(Tags.deezerPlaylistPlayerTag).commitAllowingStateLoss();
            }
        }
    };

    /**
     * Does nothing if setupViews never ran. Otherwise it detaches the listeners and leaves the
     * player itself alone.
     */
    private void releasePlayer() {
        if (playerManager != null) {
            playerManager.setListener(null);
            if (playerManager.getPlayer() instanceof PlaylistPlayer) {
                ((PlaylistPlayer) playerManager.getPlayer()).removePlayerListener(this);
            }
        }
    }

    @OnItemClick(R.id.tracklist)
    public void onTrack(final int index) {
        // position 0 is the list header
        final int trackIndex = Math.min(Math.max(0, index - 1), trackAdapter.getCount());
        // List position 4 becomes trackIndex 3, and a tap on the header becomes 0. While the
        // controller shows playing, the running player jumps to that track; otherwise
        // startPlayback is used.
        if (mMediaController.isPlaying()) {
            mMediaController.setPlaying(playerManager.skipToTrack(trackIndex));
        } else {
            startPlayback(trackIndex);
        }
    }

    @Override
    public void onAllTracksEnded() {
        // At the end of the playlist the player goes back to the first track and pauses, ready to
        // start again.
        playerManager.skipToTrack(0);
        playerManager.pause();
        mMediaController.setPlaying(false);
        headerHolder.setPlaying(false);
    }

    @Override
    public void onPlayTrack(PlayableEntity playableEntity) {
        // Each new track refreshes the footer text, the cover, the icons and the row highlight.
        updateTrackInfo();
    }

    @Override
    public void onTrackEnded(PlayableEntity playableEntity) {
    }

    @Override
    public void onRequestException(Exception e, Object o) {
        // Any request failure ends this playback: the icons reset, the shared player is released
        // and the user gets a toast.
        headerHolder.setPlaying(false);
        mMediaController.setPlaying(false);
        DeezerPlayerManager.withListener(null).release();
        Toast.makeText(getActivity(), R.string.deezer_playback_failed, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onDeezerLogin(DeezerLoginEvent loginEvent) {
        // Only a premium login acts here. It tears down the current player (highlight, listeners,
        // the player itself, the footer) so that the next startPlayback builds a new one.
        if (loginEvent.premium) {
            if (trackAdapter != null) {
                trackAdapter.getItem(playerManager.getCurrentTrackIndex2()).setHighlighted(false);
                trackAdapter.notifyDataSetChanged();
            }
            releasePlayer();
            if (playerManager != null)
                playerManager.release();
            if (mMediaController != null)
                mMediaController.setPlaying(false);
            if (mFooterLayout != null && mFooterLayout.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.deezer_footer_out);
                // The footer is hidden only when the out animation ends, so it stays visible while
                // it animates.
                animation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        mFooterLayout.setVisibility(View.INVISIBLE);
                    }
                });
                mFooterLayout.startAnimation(animation);
            }
        }
    }

    @Subscribe
    public void onUserStatusChanged(DeezerUserStatusEvent statusEvent) {
        if (statusEvent.userActive) {
            // An active status runs the same teardown through a DeezerLoginEvent built here and
            // passed straight to onDeezerLogin, which acts only if the event's premium flag is
            // set.
            onDeezerLogin(new DeezerLoginEvent(false, true));
        }
    }

    @Subscribe
    public void onPlayerEventChanged(DeezerPlayerEvent playerEvent) {
        // An ERROR event shows an error dialog and stops playback before the icons are updated.
        if (playerEvent.getPlayerEvent() == DeezerPlayerEvent.PlayerEvent.ERROR) {
            DialogUtils.showErrorDialog(getFragmentManager(), getString(R.string.deezer_error_title), getString(R.string.deezer_error_message), getString(R.string.button_accept));
            playerManager.stop();
        }
        // The icons show playing only for a STARTED event while the player is in PLAYING; every
        // other event, ERROR included, sets them to not playing.
        mMediaController.setPlaying(playerEvent.getPlayerEvent() == DeezerPlayerEvent.PlayerEvent.STARTED && playerManager.getPlayerState() == PlayerState.PLAYING);
        headerHolder.setPlaying(playerEvent.getPlayerEvent() == DeezerPlayerEvent.PlayerEvent.STARTED && playerManager.getPlayerState() == PlayerState.PLAYING);
    }
}
