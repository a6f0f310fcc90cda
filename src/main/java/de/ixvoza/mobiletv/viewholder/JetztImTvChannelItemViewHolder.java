package de.ixvoza.mobiletv.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.ixvoza.libraries.epgcarusel.Utils;
import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;

import org.joda.time.DateTime;

/**
 * Channel tile of the now-on-TV channel list: logo, live picture, current show and its progress.
 * A tap anywhere on the tile goes to the given listener.
 */
public class JetztImTvChannelItemViewHolder extends BaseChannelListItemViewHolder {
    private final ImageView mChannelLogo;
    private final ImageView mChannelSnapshot;
    private final TextView mShowTitle;
    private final ProgressBar mShowProgress;

    public JetztImTvChannelItemViewHolder(View root) {
        super(root);
        mChannelLogo = (ImageView) root.findViewById(R.id.channel_logo);
        mChannelSnapshot = (ImageView) root.findViewById(R.id.channel_snapshot);
        mShowTitle = (TextView) root.findViewById(R.id.channel_show_title);
        mShowProgress = (ProgressBar) root.findViewById(R.id.channel_show_progress);
    }

    public void bindChannel(Channel channel, int position, boolean isLast, View.OnClickListener clickListener) {
        BaseApplication.picassoInstance.load(channel.channelLogo).into(mChannelLogo);
        // Picasso refuses an empty path; null only clears the tile.
        BaseApplication.picassoInstance.load(TextUtils.isEmpty(channel.previewImage) ? null : channel.previewImage).into(mChannelSnapshot);

        final Channel.Show show = ChannelController.getCurrentShow(channel);
        mShowTitle.setText(show == null ? "" : show.formatTitle.content);
        mShowProgress.setProgress(show == null ? 0 : Utils.getProgress(show.start, show.end, DateTime.now()));

        itemView.setOnClickListener(clickListener);
    }
}
