/*
 * Lists the user's Deezer playlists in a RecyclerView and sends taps to the playlist player, a web
 * view or the Deezer app. The fragment stays on the event bus from attach to detach, so
 * playlist-loaded events can arrive while no view exists. Such an event sets pendingRefresh, and
 * the list is shown when setupViews next runs. The adapter is created on the first view creation
 * and reused when the view is recreated. Opening the page also releases the shared Deezer player
 * and sets the action bar subtitle from the session state.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.DeezerPlaylistAdapter;
import de.ixvoza.mobiletv.api.DeezerLoginManager;
import de.ixvoza.mobiletv.api.DeezerPlayerManager;
import de.ixvoza.mobiletv.event.DeezerLoginEvent;
import de.ixvoza.mobiletv.event.DeezerPlaylistEvent;
import de.ixvoza.mobiletv.interfaces.DeezerPlaylistClick;
import de.ixvoza.mobiletv.model.Playlist;
import de.ixvoza.mobiletv.util.DimensionUtils;

public class DeezerStartPageFragment extends Fragment implements DeezerPlaylistClick {

    @Bind(R.id.playlists)
    RecyclerView mPlaylistView;

    @Bind(R.id.progress)
    ProgressBar mProgress;

    private DeezerPlaylistAdapter playlistAdapter;
    /**
     * True until the adapter exists. The spinner is shown only on that first view creation; later
     * view creations reuse the adapter as it is.
     */
    private boolean firstLoad = true;
    /**
     * Set when playlists arrive while no view is bound; setupViews then shows them and clears the
     * flag.
     */
    private boolean pendingRefresh;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered at attach rather than on resume, so a load that finishes while the view is
        // gone is still recorded.
        BaseApplication.bus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_deezer_start_page, container, false);
        setupViews(fragmentView);
        return fragmentView;
    }

    private void setupViews(View fragmentView) {
        ButterKnife.bind(this, fragmentView);
        mPlaylistView.setHasFixedSize(true);
        ((MainActivity) getActivity()).getActionBarManager().setDeezerMode(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (DimensionUtils.isTablet()) {
            // Tablets get a three-column vertical grid; phones use the linear manager built above.
            mPlaylistView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        } else {
            mPlaylistView.setLayoutManager(layoutManager);
        }

        if (firstLoad) {
            mProgress.setVisibility(View.VISIBLE);
            mPlaylistView.setVisibility(View.INVISIBLE);
            playlistAdapter = new DeezerPlaylistAdapter(this);
            firstLoad = false;
        }

        mPlaylistView.setAdapter(playlistAdapter);

        // Opening this page releases any shared player and clears its listener.
        DeezerPlayerManager.withListener(null).release();
        if (DeezerLoginManager.getConnect().isSessionValid()) {
            ((MainActivity) getActivity()).getActionBarManager().setSubtitle(getString(R.string.deezer_subtitle_logged_in));
        } else {
            ((MainActivity) getActivity()).getActionBarManager().setSubtitle(getString(R.string.deezer_subtitle_logged_out));
        }

        if (pendingRefresh) {
            showPlaylists();
            pendingRefresh = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        ((MainActivity) getActivity()).getActionBarManager().setDeezerMode(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.bus.unregister(this);
    }

    @Subscribe
    public void onDeezerLogin(DeezerLoginEvent loginEvent) {
        // A premium login redraws the rows.
        if (loginEvent.premium && playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the given url in a {@link WebViewFragment}
     */
    private void openWebView(String url) {
        Bundle bnd = new Bundle();
        bnd.putString("openwebview.url", url);
        bnd.putString("openwebview.title", "Deezer");

        Fragment fragment = Fragment.instantiate(BaseApplication.instance, WebViewFragment.class.getName(), bnd);

        // The web view is added on top rather than replacing this page, and Back removes it.
        getFragmentManager().beginTransaction().add(R.id.main_container,
                fragment,
                Tags.deezerYoutubeSessionTag)
                .addToBackStack(Tags.deezerStartPageTag)
                .commit();
    }

    /**
     * Display playlists in adapter
     */
    private void showPlaylists() {
        playlistAdapter.notifyDataSetChanged();
        mPlaylistView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    @Subscribe
    public void onPlaylistLoadedEvent(DeezerPlaylistEvent playlistEvent) {
        // A failed load shows a toast but still hides the spinner and shows whatever the adapter
        // holds.
        if (!playlistEvent.isAdded()) {
            Toast.makeText(getContext(), R.string.deezer_playlist_load_failed, Toast.LENGTH_SHORT).show();
        }
        // ButterKnife.unbind nulls the bound views, so a null list here means no view exists and
        // the refresh is deferred.
        if (mPlaylistView != null) {
            showPlaylists();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onPlaylistClick(Playlist playlist) {
        DeezerPlaylistPlayerFragment playerFragment = DeezerPlaylistPlayerFragment.newInstance(playlist);
        getFragmentManager().beginTransaction().replace(R.id.main_container, playerFragment, Tags.deezerPlaylistPlayerTag).addToBackStack(Tags.deezerStartPageTag).commitAllowingStateLoss();
    }

    @Override
    public void onPlaylistLongClick(Playlist playlist) {
        // A long click opens the same player screen as a normal click.
        DeezerPlaylistPlayerFragment playerFragment = DeezerPlaylistPlayerFragment.newInstance(playlist);
        getFragmentManager().beginTransaction().replace(R.id.main_container, playerFragment, Tags.deezerPlaylistPlayerTag).addToBackStack(Tags.deezerStartPageTag).commitAllowingStateLoss();
    }

    @Override
    public void onPlaylistIdClick(String playlistId) {
        // The id string is passed on as the URL.
        openWebView(playlistId);
    }

    @Override
    public void onPlaylistIdLongClick(String playlistId) {
        // Users with a valid session and a status above 0 go to the Deezer app; everyone else gets
        // the id opened as a URI by whichever app handles ACTION_VIEW.
        if (DeezerLoginManager.isSessionValid() && DeezerLoginManager.getCurrentUser().status > 0) {
            DeezerLoginManager.openDeezerApp();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playlistId)));
        }
    }
}
