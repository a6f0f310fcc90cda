/*
 * Shows the tablet video player area: a preview image, a play button, a loading spinner and a
 * no-video panel, sized to 60% of screen width in 16:9. setupView binds views, registers on the
 * event bus and loads the preview from the stream-preview-url argument. For an Upcoming match it
 * shows a fallback message and shows the play button only when the match is playable. Once the
 * view exists it refreshes the preview through the PlayerDetailPresenter and starts playback 300
 * ms later, the play button repeats that call, full-screen commands resize the player frame, and
 * minimize posts a command for the parent.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.tablet;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.fragment.BasePlayerDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.presenter.PlayerDetailPresenter;
import de.ixvoza.mobiletv.util.DimensionUtils;

public class TabletPlayerFragment extends BasePlayerDetailFragment {
  @Bind(R.id.player_frame) FrameLayout playerContainer;
  @Bind(R.id.no_video_panel) RelativeLayout noVideoPanel;
  @Bind(R.id.no_video_text) TextView noVideoText;
  @Bind(R.id.channel_preview) ImageView channelPreview;
  @Bind(R.id.playbutton) ImageView playbutton;
  @Bind(R.id.minimize_button) ImageView minimizeButton;
  @Bind(R.id.player_loading) CircularProgressView playerLoading;

  /**
   * Set from the arguments when the posted preview load runs.
   */
  private String streamPreviewUrl;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tablet_player_fragment, container, false);
    setupView(view);
    return view;
  }


  public void setupView(View view) {
    ButterKnife.bind(this, view);
    BaseApplication.eventBus.register(this);

    // Example: a 1536 px wide screen gives playerWidth 921 (921.6 truncated) and playerHeight 518
    // (921*9/16 = 518.06 truncated).
    playerWidth = (int) ((double) DimensionUtils.getScreenWidth(getContext()) * 0.6);
    playerHeight = (int) ((float) playerWidth * 9f / 16f);

    // loadStreamPreview posts its work to playerContainer, so the image is chosen after this
    // method returns.
    loadStreamPreview();

    if (getArguments() != null) {
      final MatchModel match = (MatchModel) getArguments().getSerializable("detail-model");

      // A missing model skips the Upcoming handling entirely.
      if (match != null && match.state == MatchState.Upcoming) {
        showNoVideoMessage(getString(R.string.fallback_info_text_texttospeechtext_stream_evision_fallback));
        playbutton.setVisibility(match.playable ? View.VISIBLE : View.GONE);
      }
    }
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ((PlayerDetailPresenter) getPresenter()).refreshPreview();

    // play runs 300 ms after this point, with a rect of the player's size at the origin and the
    // league taken from the arguments.
    view.postDelayed(() -> {
      ((PlayerDetailPresenter) getPresenter()).play(new Rect(0, 0, playerWidth, playerHeight), getArguments().getInt("league"));
    }, 300);
  }


  @Override public void onDestroyView() {
    super.onDestroyView();
    BaseApplication.eventBus.unregister(this);
  }

  @Override
  public void setLoading(boolean loading) {
    // Loading and the play button are exclusive: one is visible and the other is gone.
    playerLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    playbutton.setVisibility(!loading ? View.VISIBLE: View.GONE);
  }

  public void showNoVideoMessage(String message) {
    noVideoPanel.setVisibility(View.VISIBLE);
    noVideoText.setText(message);
  }


  /**
   * Entering full screen hides the action bar; on leaving, TabletDetailFragment decides whether it
   * shows. Leaving full screen restores playerWidth x playerHeight. The
   * cast requires the parent layout to use margin-based params.
   */
  @Subscribe public void onPlayerCommand(PlayerCommand command) {
    if (command instanceof PlayerCommand.FullScreen) {
      if (PlayerCommand.FullScreen.class.cast(command).enabled) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerContainer.setLayoutParams(params);
        getActivity().findViewById(R.id.action_bar).setVisibility(View.GONE);
      }
      else {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
        params.width = playerWidth;
        params.height = playerHeight;
        playerContainer.setLayoutParams(params);
      }
    }
  }

  public void loadStreamPreview() {

    // Posting defers reading the arguments until the frame's message queue runs, after the current
    // setup step.
    playerContainer.post(new Runnable() {
      @Override public void run() {
        Bundle extras = getArguments();

        if (extras != null) {
          streamPreviewUrl = extras.getString("stream-preview-url");
          showPreviewImage(streamPreviewUrl);
        }
      }
    });
  }

  @Override public void showPreviewImage(String url) {
    // A null or empty URL falls back to the main_background drawable, cropped to fill.
    if (url != null && !url.isEmpty()) {
      // The image is resized to the player's size and center-cropped, and NO_CACHE makes each load
      // bypass the memory cache.
      BaseApplication.picassoInstance
              .load(url)
              .resize(playerWidth, playerHeight)
              .centerCrop()
              .memoryPolicy(MemoryPolicy.NO_CACHE)
              .into(channelPreview);
    }
    else {
      channelPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
      channelPreview.setImageResource(R.drawable.main_background);
    }
  }

  /**
   * Button click listeners **
   */

  @OnClick(R.id.playbutton) public void onPlayClick() {
    ((PlayerDetailPresenter) getPresenter()).play(new Rect(0, 0, playerWidth, playerHeight), getArguments().getInt("league"));
  }

  @OnClick(R.id.go_back) public void back() {
    // Delegates to the activity's back handling, the same as the system back key.
    getActivity().onBackPressed();
  }

  @OnClick(R.id.minimize_button) public void minimize() {
    // The parent's subscriber handles this by calling content.expand().
    BaseApplication.eventBus.post(new PlayerCommand.Minimize());
  }

  /**
   * TabletDetailFragment reads this to fade the button when the floating layout expands or
   * collapses.
   */
  public ImageView getMinimizeButton() {
    return minimizeButton;
  }
}
