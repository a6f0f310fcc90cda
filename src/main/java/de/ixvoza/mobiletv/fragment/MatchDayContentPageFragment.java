/*
 * Builds a row of match boxes for one match day and drives a compact player area beside them.
 * showMatchData creates one MatchBoxView per match, tagged with its MatchData. Clicking a box runs
 * matchBoxClickListener, which records selectedMatch and matchId, switches between the
 * preview/play views and the info layout, loads a preview image and swaps in a
 * MatchDetailsMetaboxFragment for that match. The play button posts a PlayRequestEvent on the
 * application event bus, guarded by playPending; player events from the bus clear the flag and
 * toggle the button. FullScreen commands from the bus resize the player container. onCreateView
 * binds the views and registers on the bus, so it must run before any handler or click.
 */
package de.ixvoza.mobiletv.fragment;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.util.BundleUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.widget.MatchBoxView;

import java.util.List;

/**
 * Fragment handling match data for single matchday.
 */

public final class MatchDayContentPageFragment extends MatchDayContentBaseFragment implements View.OnClickListener {

    /**
     * Id of the match picked by the last box click, set together with selectedMatch.
     */
    protected int matchId;
    private LinearLayout matchListLayout;
    private CircularProgressView progressView;
    private ImageView previewImage, playButton;
    private View playerContainer;
    private TextView statusText;
    private RelativeLayout infoLayout;
    /**
     * Match whose box was last clicked; stays null after showMatchData, which only marks the first
     * box selected and does not run the click listener.
     */
    private MatchData selectedMatch;
    /**
     * True from a play request until the player reports Stopped or RenderingStarted; while set,
     * further taps on the play button post nothing.
     */
    private boolean playPending;

    /**
     * Selects the clicked match box and shows its preview and details.
     */
    private final View.OnClickListener matchBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Animate out the live standings fragment when switching match boxes
            if(getFragmentManager().findFragmentByTag(Tags.liveStandingsTag) != null) {
                // Replacing the standings fragment with AnimateOutFragment under the same tag
                // plays the to_top_out exit animation on the old fragment.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.from_top_in, R.anim.to_top_out)
                        .replace(R.id.map_layout_info,
                                Fragment.instantiate(getActivity(), AnimateOutFragment.class.getName()),
                                Tags.liveStandingsTag).commit();
            }

            // Deselecting every sibling first leaves only the clicked box selected.
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.dispatchSetSelected(false);
            v.setSelected(true);

            // The tag is the MatchData attached in showMatchData.
            MatchData md = (MatchData) v.getTag();
            selectedMatch = md;
            matchId = selectedMatch.matchInfo.matchId;

            Bundle args = BundleUtils.toBundle(md);

            // show preview and play button only for live matches or available recaps, else the info layout
            previewImage.setVisibility(isLiveOrRecapAvailable() ? View.VISIBLE : View.INVISIBLE);
            infoLayout.setVisibility(isLiveOrRecapAvailable() ? View.GONE : View.VISIBLE);
            playButton.setVisibility(isLiveOrRecapAvailable() ? View.VISIBLE : View.GONE);

            String imgUrl = null;
            // reload new image if available
            if(selectedMatch != null && selectedMatch.getMatchStreamInfo() != null) {
                imgUrl = selectedMatch.getMatchStreamInfo().previewUrl + "&f=f12";
            }
            // NO_CACHE bypasses Picasso's memory cache, so the preview is fetched again on each
            // selection instead of being served from memory.
            if(imgUrl != null)
                BaseApplication.picassoInstance.load(imgUrl).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(previewImage);
            // use the recap placeholder if no preview image is available
            else if(selectedMatch.matchState == MatchState.Passed && selectedMatch.matchInfo.recapVideoAvailable) {
                try {
                    previewImage.setImageResource(R.drawable.placeholder_vhl);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                } catch (OutOfMemoryError e) {
                }
            }
            // show appropriate status text
            if(selectedMatch.matchState == MatchState.Upcoming)
                statusText.setText(R.string.not_started_yet);
            else if(selectedMatch.matchState == MatchState.Passed && !selectedMatch.matchInfo.recapVideoAvailable)
                statusText.setText(R.string.no_vhl_available);

            // The flag is added to the same arguments that are handed to the metabox fragment
            // below.
            args.putBoolean("MatchDayView", true);
            // Make contained MatchDetailsMetaboxFragment to display meta information of selected match
            getChildFragmentManager().beginTransaction().replace(R.id.fl_match_details_metabox, Fragment.instantiate(BaseApplication.instance, MatchDetailsMetaboxFragment.class.getName(), args),
                    Tags.matchDayMetaBoxTag).commit();
        }
    };

    /**
     * True only for a selected match that is Current, or Passed with a recap video; it drives the
     * preview, info and play button visibility and whether the button comes back after playback
     * stops.
     */
    private boolean isLiveOrRecapAvailable() {
        return selectedMatch != null &&
                (selectedMatch.matchState == MatchState.Current ||
                        (selectedMatch.matchState == MatchState.Passed && selectedMatch.matchInfo.recapVideoAvailable));
    }

    @Override
    public void displayMatchData(List<MatchData> data, boolean selectFirstElement) {
        // Reorders existing boxes to follow the data order by moving the box found for index i to
        // position i; findViewWithTag matches by equals on the MatchData, and matches without a
        // box are skipped.
        for(int i=0; i<data.size()-1; ++i) {
            MatchData md = data.get(i);
            View child = matchListLayout.findViewWithTag(md);
            if(child != null) {
                matchListLayout.removeView(child);
                matchListLayout.addView(child, i);
                // select first element
                if(selectFirstElement) {
                    // performClick runs matchBoxClickListener for the first box, which selects it
                    // and loads its preview and metabox.
                    matchListLayout.getChildAt(0).performClick();
                }
            }
        }
    }

    @Override
    public void showMatchData(List<MatchData> data) {
        // The list is rebuilt from scratch, so earlier boxes and their tags are discarded.
        matchListLayout.removeAllViews();
        for(int j=0; j<data.size(); ++j) {
            MatchBoxView mb = new MatchBoxView(getActivity());
            mb.setTag(data.get(j));
            mb.setParentFragment(this);
            mb.setOnClickListener(matchBoxClickListener);
            matchListLayout.addView(mb);
        }
        // set first element to selected
        if(data.size() > 0) {
            // Marks the first box selected and loads its metabox directly; selectedMatch, the
            // preview and the play button are left unchanged until a box is clicked.
            matchListLayout.getChildAt(0).setSelected(true);

            Bundle args = BundleUtils.toBundle(data.get(0));
            // Make contained MatchDetailsMetaboxFragment to display meta information of selected match
            getChildFragmentManager().beginTransaction().replace(R.id.fl_match_details_metabox, Fragment.instantiate(BaseApplication.instance, MatchDetailsMetaboxFragment.class.getName(), args),
                    Tags.matchDayMetaBoxTag).commit();
        }
    }

    @Override
    public void showProgress(boolean hide) {
        // The parameter is inverted: true hides the spinner and false shows it.
        progressView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_matchday_matches, container, false);
        matchListLayout = LinearLayout.class.cast(mainView.findViewById(R.id.match_list_layout));
        progressView = CircularProgressView.class.cast(mainView.findViewById(R.id.progressView));
        previewImage = ImageView.class.cast(mainView.findViewById(R.id.iv_preview));
        playerContainer = mainView.findViewById(R.id.map_layout);
        statusText = TextView.class.cast(mainView.findViewById(R.id.tv_infotext));
        statusText.setTypeface(BaseApplication.robotoLightTypeface);
        infoLayout = RelativeLayout.class.cast(mainView.findViewById(R.id.rl_info));
        playButton = ImageView.class.cast(mainView.findViewById(R.id.bt_livestream));
        playButton.setOnClickListener(this);

        // register on the event bus for player commands and events
        BaseApplication.eventBus.register(this);

        // set the player container size by the current screen size
        Point pointSize = DimensionUtils.getPlayerSizeCompact(getActivity());
        // The container starts at the compact player size; onPlayerCommand switches it between
        // this size and the full size of its parent.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
        mlp.width = pointSize.x;
        mlp.height = pointSize.y;
        playerContainer.setLayoutParams(mlp);

        return mainView;
    }

    /**
     * Creates a rectangle with the player screen width/height
     * @return rectangle with the player screen dimensions
     */
    public Rect getPlayerBounds() {
        // The origin is always 0,0 and only width and height come from the compact size; for
        // example, a 640x360 size gives Rect(0, 0, 640, 360).
        Rect bounds = new Rect();
        Point pointSize = DimensionUtils.getPlayerSizeCompact(getActivity());
        bounds.set(0, 0, pointSize.x, pointSize.y);
        return bounds;
    }

    public boolean isPlayPending() {
        return playPending;
    }

    /**
     * Public setter, so the flag can also be changed outside the player event handling in this
     * class.
     */
    public void setPlayPending(boolean playStartPending) {
        this.playPending = playStartPending;
    }

    @Subscribe
    public void onPlayerCommand(PlayerCommand command) {
        // Only FullScreen commands are handled; all other commands are ignored.
        if(command instanceof PlayerCommand.FullScreen) {
            PlayerCommand.FullScreen cmd = PlayerCommand.FullScreen.class.cast(command);
            if(cmd.enabled) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
                mlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerContainer.setLayoutParams(mlp);
            } else {
                // The compact size is computed again on leaving full screen rather than stored, so
                // it follows the current screen size.
                Point pointSize = DimensionUtils.getPlayerSizeCompact(getActivity());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
                mlp.width = pointSize.x;
                mlp.height = pointSize.y;
                playerContainer.setLayoutParams(mlp);
            }
        }
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        // Started hides the play button but leaves playPending set; only Stopped or
        // RenderingStarted clear it.
        if(event instanceof PlayerEvent.Started) {
            PlayerEvent.Started ev = PlayerEvent.Started.class.cast(event);
            playButton.setVisibility(View.GONE);
            return;
        }
        if(event instanceof PlayerEvent.Stopped) {
            PlayerEvent.Stopped ev = PlayerEvent.Stopped.class.cast(event);
            // After a stop, the button reappears only if the current selection can still be
            // played.
            if(isLiveOrRecapAvailable()) {
                playButton.setVisibility(View.VISIBLE);
            }
            playPending = false;
        }
        else if(event instanceof PlayerEvent.RenderingStarted) {
            playPending = false;
        }
    }

    @Override
    public void onClick(View view) {
        // A Current match requests the live stream (first argument false) and a Passed match with
        // a recap requests the recap (true); both branches set playPending first, so a second tap
        // is ignored until the player reports back.
        if(selectedMatch.matchState == MatchState.Current && !playPending) {
            playPending = true;
            BaseApplication.eventBus.post(new PlayRequestEvent(false, selectedMatch, null, getPlayerBounds(), this));
        }
        else if(selectedMatch.matchState == MatchState.Passed && selectedMatch.matchInfo.recapVideoAvailable && !playPending) {
            playPending = true;
            BaseApplication.eventBus.post(new PlayRequestEvent(true, selectedMatch, null, getPlayerBounds(), this));
        }
    }
}
