/*
 * Expandable-list adapter that pairs each channel having a current show with that show, so group
 * positions index the channel and show lists in step. setChannels rebuilds both lists and marks
 * every group for one uncached image reload. getGroupView draws the show row and consumes that
 * mark, while getRealChildView shows the description or hides itself when there is none. A shared
 * click listener on each expand button reads the group position from the button's tag, and the
 * group at selectedPosition is drawn with the highlight color and progress drawable.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.ixvoza.libraries.epgcarusel.R;
import de.ixvoza.libraries.epgcarusel.Utils;
import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Shows the current show of each channel as a group, with the show's description as its single child.
 *
 * @see ViewHolder
 */
public class ExpandableShowAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final Picasso picasso;
    private final View.OnClickListener clickListener;
    /**
     * Target size for every preview image, read once from dimension resources.
     */
    private final int imageWidth;
    private final int imageHeight;
    private final int selectedColor;
    /**
     * Group drawn highlighted in both its group and child rows; it starts at the first group.
     */
    private int selectedPosition = 0;
    private SparseBooleanArray pendingImages = new SparseBooleanArray();
    /**
     * Parallel to channels: index i of each list belongs to the same group.
     */
    private List<Channel.Show> shows = new ArrayList<>();
    private List<Channel> channels = new ArrayList<>();

    public ExpandableShowAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        picasso = BaseApplication.picassoInstance;
        this.clickListener = clickListener;
        imageWidth = (int) context.getResources().getDimension(R.dimen.gallery_carusel_width);
        imageHeight = (int) context.getResources().getDimension(R.dimen.gallery_carusel_height);
        selectedColor = context.getResources().getColor(R.color.select_channel_carusel_background);
    }

    public void setChannels(List<Channel> channels) {
        // Clears the old state first, so a new list fully replaces the old groups and their
        // pending marks.
        this.channels.clear();
        this.shows.clear();
        pendingImages.clear();
        // Channels with no current show are skipped and positions close up: for [A, B, C] with B
        // lacking a show, the groups are A at 0 and C at 1.
        for (int i = 0; i < channels.size(); i++) {
            Channel.Show show = ChannelController.getCurrentShow(channels.get(i));
            if (show != null) {
                this.channels.add(channels.get(i));
                shows.add(show);
                // freshly added shows reload their images once, bypassing the cache
                pendingImages.put(shows.size() - 1, true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getRealChildView(int groupPosition,
                                 int childPosition,
                                 boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_expanded_show_info, parent, false);
            convertView.setTag(new ExpandedViewHolder(
                    (TextView) convertView.findViewById(R.id.description),
                    (TextView) convertView.findViewById(R.id.title)));
        }
        ExpandedViewHolder expandedViewHolder = (ExpandedViewHolder) convertView.getTag();
        // Uses the same highlight rule as the group row, so an expanded child matches its parent.
        convertView.setBackgroundColor(selectedPosition == groupPosition ? selectedColor : Color.WHITE);

        Channel.Show info = shows.get(groupPosition);
        // A missing or empty description sets the child to GONE, the same case in which
        // getGroupView hides the expand button.
        if (info.description == null || TextUtils.isEmpty(info.description.content)) {
            convertView.setVisibility(View.GONE);
        } else {
            expandedViewHolder.description.setText(info.description.content);
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildType(int groupPosition) {
        // Every child reports the same type, so any recycled child view can be reused as the
        // description layout.
        return 1;
    }

    public Channel getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public int getGroupCount() {
        return shows.size();
    }

    public Channel.Show getShow(int groupPosition) {
        return shows.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getShow(groupPosition);
    }

    public Channel.Show getChildShow(int groupPosition,
                                     int childPosititon) {
        // The child position is ignored; any child of a group resolves to the group's show.
        return shows.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition,
                           int childPosititon) {
        return getChildShow(groupPosition, childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition,
                           int childPosition) {
        // Ids are positional sums, so different groups can share one: group 1 child 0 and group 0
        // child 1 both give 1.
        return groupPosition + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_show_info, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.setImageView((ImageView) convertView.findViewById(R.id.preview));
            viewHolder.setTitleView((TextView) convertView.findViewById(R.id.show_title));
            viewHolder.setProgressBar((ProgressBar) convertView.findViewById(R.id.epg_progress));
            viewHolder.setTimeView((TextView) convertView.findViewById(R.id.show_time));
            viewHolder.setChannelLogo((ImageView) convertView.findViewById(R.id.channel_logo));
            viewHolder.setExpandButton((ImageView) convertView.findViewById(R.id.expand_show_info));
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        }
        Channel.Show show = getShow(groupPosition);
        convertView.setBackgroundColor(selectedPosition == groupPosition ? selectedColor : Color.WHITE);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // One listener serves all rows, and the position tag set next is how it tells which group
        // was tapped.
        viewHolder.expandButton.setOnClickListener(clickListener);

        viewHolder.expandButton.setTag(groupPosition);
        viewHolder.expandButton.setImageResource(isExpanded ? R.drawable.hide_btn : R.drawable.show_btn);
        // INVISIBLE rather than GONE keeps the row layout the same when there is no description to
        // expand.
        viewHolder.expandButton.setVisibility(show.description == null || TextUtils.isEmpty(show.description.content) ? View.INVISIBLE : View.VISIBLE);
        viewHolder.divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

        viewHolder.progressBar.setVisibility(View.VISIBLE);

        viewHolder.titleView.setText(show.formatTitle.content);
        // Progress is computed against the current time when the row is bound, so it changes only
        // when the row is rebound.
        viewHolder.progressBar.setProgress(Utils.getProgress(show.start, show.end, DateTime.now()));
        viewHolder.progressBar.setProgressDrawable(selectedPosition == groupPosition ? context.getResources().getDrawable(R.drawable.epg_progress_carusel) : context.getResources().getDrawable(R.drawable.progress_bar_carusel));
        viewHolder.timeView.setText(Utils.formatTime(show.start) + " - " + Utils.formatTime(show.end));

        // A missing key reads as false, so only groups marked by setChannels take the uncached
        // path, once each.
        if (pendingImages.get(groupPosition)) {

            // The image source is the channel's preview image when present, otherwise the show's
            // image; in this branch only the show image is center-cropped.
            if (TextUtils.isEmpty(channels.get(groupPosition).previewImage)) {
                // Invalidating first evicts any stale memory-cached copy, and NO_CACHE makes this
                // load skip the memory cache, so a fresh image is fetched. The current drawable
                // serves as placeholder so a recycled row does not go blank.
                picasso.invalidate(show.imageUrl);
                picasso.load(show.imageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(imageWidth, imageHeight)
                        .placeholder(viewHolder.imageView.getDrawable())
                        .centerCrop()
                        .into(viewHolder.imageView);
            } else {
                picasso.invalidate(channels.get(groupPosition).previewImage);
                picasso.load(channels.get(groupPosition).previewImage)
                        .resize(imageWidth, imageHeight)
                        .placeholder(viewHolder.imageView.getDrawable())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(viewHolder.imageView);
            }
            // Marks the group as loaded so later binds take the cached path below.
            pendingImages.delete(groupPosition);
            pendingImages.put(groupPosition, false);
        } else {
            // Normal path: the same source choice, loaded through the cache and center-cropped in
            // both branches.
            if (TextUtils.isEmpty(channels.get(groupPosition).previewImage)) {
                picasso
                        .load(show.imageUrl)
                        .placeholder(viewHolder.imageView.getDrawable())
                        .resize(imageWidth, imageHeight)
                        .centerCrop()
                        .into(viewHolder.imageView);
            } else {
                picasso
                        .load(channels.get(groupPosition).previewImage)
                        .placeholder(viewHolder.imageView.getDrawable())
                        .resize(imageWidth, imageHeight)
                        .centerCrop()
                        .into(viewHolder.imageView);
            }
        }


        // The channel logo is loaded on every bind, whatever the pending mark says.
        picasso
                .load(channels.get(groupPosition).channelLogo)
                .into(viewHolder.channelLogo);
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition,
                                     int childPosition) {
        // Child rows report as not selectable.
        return false;
    }

    /**
     * Holds the views of a group row, found once at inflation and stored as the row's tag so
     * recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public ProgressBar progressBar;
        public TextView timeView;
        public ImageView channelLogo;
        public ImageView expandButton;
        public View divider;

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        public void setChannelLogo(ImageView channelLogo) {
            this.channelLogo = channelLogo;
        }

        public void setExpandButton(ImageView expandButton) {
            this.expandButton = expandButton;
        }
    }

    /**
     * Holds the views of a child row, stored as its tag in the same way as ViewHolder.
     */
    public static class ExpandedViewHolder {
        public final TextView description;
        public final TextView title;

        public ExpandedViewHolder(TextView description, TextView title) {
            this.description = description;
            this.title = title;
        }
    }
}
