/*
 * Player area of the phone detail screen: a preview image, loading spinner, play button and
 * minimize button over a percent-sized container. Once the view exists it refreshes the preview
 * and, after 300 ms, asks the PlayerDetailPresenter to play. The play call passes a rectangle of
 * the small player size and the "league" argument. playerWidth and playerHeight are inherited
 * fields filled by updateScreenSize during initViews. The fragment listens for full-screen
 * commands to resize its container, and its minimize button posts a Minimize command that
 * PhoneDetailFragment handles.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.phone;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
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
import de.ixvoza.mobiletv.skybungesliga.fragment.BasePlayerDetailFragment;
import de.ixvoza.mobiletv.skybungesliga.presenter.PlayerDetailPresenter;
import de.ixvoza.mobiletv.util.DimensionUtils;

public class PhonePlayerFragment extends BasePlayerDetailFragment
{
    /**
     * Filled by ButterKnife.bind in initViews; null before onCreateView.
     */
    @Bind(R.id.phone_detail_player_container) FrameLayout playerContainer;
    @Bind(R.id.detail_no_video_panel) RelativeLayout noVideoPanel;
    @Bind(R.id.detail_no_video_text) TextView noVideoText;
    @Bind(R.id.detail_player_image) ImageView channelPreview;
    @Bind(R.id.detail_play_button) ImageView playbutton;
    @Bind(R.id.detail_minimize) ImageView minimizeButton;
    @Bind(R.id.detail_player_loading) CircularProgressView playerLoading;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.f_phone_player, container, false);
        initViews(result);
        return result;
    }


    public void initViews(View view)
    {
        // Registered on each view creation and unregistered in onDestroyView, so bus commands only
        // reach a fragment that has a view.
        BaseApplication.eventBus.register(this);
        ButterKnife.bind(this, view);

        // playerWidth and playerHeight must be set before use, since the preview resize and both
        // play calls pass them as the player size.
        updateScreenSize(); // init the screen size.
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A missing "league" key reads as 0 in the delayed play call.
        final Bundle data = getArguments();
        ((PlayerDetailPresenter) getPresenter()).refreshPreview();
        // Playback starts 300 ms after the view is created. The runnable reads playerWidth and
        // playerHeight when it runs, not when it is posted.
        view.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((PlayerDetailPresenter) getPresenter()).play(new Rect(0, 0, playerWidth, playerHeight), data.getInt("league"));
                    }
                }, 300);
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        BaseApplication.eventBus.unregister(this);
    }


    /**
     * Display the preview image of the channel or match, or a placeholder without url.
     *
     * @param url picture url to download
     */
    @Override
    public void showPreviewImage(String url)
    {
        // A null or empty url shows the local placeholder, center-cropped. Otherwise Picasso
        // decodes the image at the player size, crops it to fill, skips the fade and, with
        // NO_CACHE, does not read it from the memory cache.
        if (url == null || url.isEmpty())
        {
            channelPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            channelPreview.setImageResource(R.drawable.bg_no_image);
        } else
        {
            BaseApplication.picassoInstance.load(url).resize(playerWidth, playerHeight).centerCrop()
                    .noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(channelPreview);
        }
    }


    @Override
    public void setLoading(boolean loading)
    {
        // Spinner and play button are always shown in opposite states, so the play button cannot
        // be tapped while loading.
        playerLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        playbutton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }


    /**
     * Calculate the size of the small detail player.
     */
    public void updateScreenSize()
    {
        // Only the small player size is ever stored here, so play requests in full-screen mode
        // still pass the small size.
        Point point = DimensionUtils.getSmallPlayerSize(getActivity());
        playerWidth = point.x;
        playerHeight = point.y;
    }


    @Subscribe
    public void onPlayerCommand(PlayerCommand command)
    {
        if (command instanceof PlayerCommand.FullScreen)
        {
            if (PlayerCommand.FullScreen.class.cast(command).enabled)
            {
                PercentRelativeLayout.LayoutParams playerParams =
                        (PercentRelativeLayout.LayoutParams) playerContainer.getLayoutParams();
                // Setting heightPercent to 1.0 makes the container as tall as its parent.
                playerParams.getPercentLayoutInfo().heightPercent = 1.0f;


                // The percent info is changed in place without setLayoutParams, so requestLayout
                // is what makes the new size take effect.
                playerContainer.requestLayout();
            } else
            {
                PercentRelativeLayout.LayoutParams playerParams =
                        (PercentRelativeLayout.LayoutParams) playerContainer.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo info = playerParams.getPercentLayoutInfo();
                // heightPercent −1 unsets the fixed height, so the 1.78 aspect ratio derives the
                // height from the width; for example, 1080 px wide gives about 607 px.
                info.heightPercent = -1;
                info.aspectRatio = 1.78f;
                playerContainer.requestLayout();
            }
        }
    }


    @OnClick(R.id.detail_play_button)
    public void onPlayClick()
    {
        ((PlayerDetailPresenter) getPresenter()).play(new Rect(0, 0, playerWidth, playerHeight), getArguments().getInt("league"));
    }


    @OnClick(R.id.detail_minimize)
    public void minimize()
    {
        // The command goes over the bus instead of a direct call, and PhoneDetailFragment answers
        // it by expanding the floating layout.
        BaseApplication.eventBus.post(new PlayerCommand.Minimize());
    }


    /**
     * PhoneDetailFragment fades this button on expand and collapse; it is null until views are
     * bound.
     */
    public ImageView getMinimizeButton()
    {
        return minimizeButton;
    }
}
