/*
 * Fills one channel tile on the home screen. bindChannel loads the logo and name, asks
 * ChannelController for the show running now and, when there is one, shows its title, time span
 * and progress; without one those texts are hidden and progress is zero. Snapshot images go
 * through loadSnapshot, which falls back to a placeholder and keeps the shown image while the same
 * URL reloads. Tile margins depend on tablet mode and list position, and the given click listener
 * is attached to both the play icon and the snapshot.
 */
package de.ixvoza.mobiletv.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.libraries.epgcarusel.Utils;
import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.util.DimensionUtils;

import org.joda.time.DateTime;

public class HomeChannelListItemViewHolder extends BaseChannelListItemViewHolder {
    @Bind(R.id.channel_content)
    LinearLayout mChannelContent;
    @Bind(R.id.channel_logo)
    ImageView mChannelLogo;
    @Bind(R.id.channel_name)
    TextView mChannelName;
    @Bind(R.id.channel_snapshot)
    ImageView mChannelSnapshot;
    @Bind(R.id.channel_play)
    ImageView mChannelPlay;
    @Bind(R.id.channel_show_progress)
    ProgressBar mShowProgress;
    @Bind(R.id.channel_show_title)
    TextView mShowTitle;
    @Bind(R.id.channel_show_time)
    TextView mShowTime;

    public HomeChannelListItemViewHolder(View root) {
        super(root);
        ButterKnife.bind(this, root);
    }

    public void bindChannel(Channel channel, int position, boolean hasLargeImages, View.OnClickListener googleCastOpener) {
        BaseApplication.picassoInstance.load(channel.channelLogo).into(mChannelLogo);
        mChannelLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mChannelName.setText(channel.name.toUpperCase());

        final Channel.Show show = ChannelController.getCurrentShow(channel);
        if (show != null) {
            // With a current show the channel's preview image still wins when set; the show's
            // image is used only when the preview is empty.
            if (TextUtils.isEmpty(channel.previewImage)) {
                loadSnapshot(show.imageUrl, mChannelSnapshot);
            } else {
                loadSnapshot(channel.previewImage, mChannelSnapshot);
            }
            // Progress is computed from the show's start and end against the time of binding, so
            // it does not move until the tile is bound again.
            mShowProgress.setProgress(Utils.getProgress(show.start, show.end, DateTime.now()));
            mShowTitle.setText(show.formatTitle.content);
            mShowTitle.setVisibility(View.VISIBLE);

            mShowTime.setText(Utils.formatTime(show.start) + " - " + Utils.formatTime(show.end));
            mShowTime.setVisibility(View.VISIBLE);
        } else {
            //display live screenshot instead of show image
            loadSnapshot(channel.previewImage, mChannelSnapshot);
            mShowProgress.setProgress(0);
            mShowTitle.setVisibility(View.GONE);
            mShowTime.setVisibility(View.GONE);
        }

        // Example with a home_tile_margin of 16px on a tablet: position 0 gets left 16 and right
        // 8, positions 1 and 2 get 8 and 8, position 3 gets 8 and 16, and position 4 starts over
        // like 0. Phones get only the bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int bottomMargin = mChannelContent.getContext().getResources().getDimensionPixelSize(R.dimen.home_tile_margin);
        if (DimensionUtils.isTablet()) {
            int leftMargin = position % 4 == 0 ? bottomMargin : bottomMargin / 2;
            int rightMargin = position % 4 == 3 ? bottomMargin : bottomMargin / 2;
            params.setMargins(leftMargin, 0, rightMargin, bottomMargin);
        } else {
            params.setMargins(0, 0, 0, bottomMargin);
        }
        mChannelContent.setLayoutParams(params);

        mChannelPlay.setOnClickListener(googleCastOpener);
        mChannelSnapshot.setOnClickListener(googleCastOpener);
    }

    /**
     * An empty URL loads the placeholder drawable and leaves the tag as it was. When the view
     * already shows a drawable and its tag equals the new URL, that drawable becomes Picasso's
     * placeholder so the tile does not go blank while the same image reloads; otherwise the load
     * starts without one. The tag then records the URL for the next comparison.
     */
    private void loadSnapshot(String url, ImageView target) {
        if (TextUtils.isEmpty(url)) {
            BaseApplication.picassoInstance
                    .load(R.drawable.channel_snapshot_placeholder)
                    .into(target);
        } else {
            if (target.getDrawable() != null && target.getTag() != null && target.getTag().equals(url)) {
                BaseApplication.picassoInstance.load(url).placeholder(target.getDrawable()).into(target);
            } else {
                BaseApplication.picassoInstance.load(url).into(target);
            }
            target.setTag(url);
        }
        mChannelSnapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

}
