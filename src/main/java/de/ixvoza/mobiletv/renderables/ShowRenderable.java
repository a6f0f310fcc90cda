/*
 * Renders one programme guide tile for a channel, showing either a fixed show passed at
 * construction or, when there is none, the channel's current show, looked up on each bind. getView
 * fills in the title, time range and progress. It shows the show's image, or the channel logo as a
 * fallback, for a fixed show that isn't on air, and otherwise shows the channel preview.
 * renderContent sets previewPending, so the next bind reloads the image while skipping Picasso's
 * memory cache, and that bind then clears the flag.
 */
package de.ixvoza.mobiletv.renderables;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.interfaces.EpgRenderable;
import de.ixvoza.mobiletv.model.Channel;

import org.joda.time.DateTime;

public class ShowRenderable implements EpgRenderable {

	private final Fragment fragment;
	private final Context context;
	private final LayoutInflater inflater;
	private final Picasso picasso;
	private final int imageWidth;
	private final int imageHeight;
	private final int highlightColor;
	private Channel.Show show;
	private Channel channel;
	private boolean previewPending;
	private boolean highlighted;

	/**
	 * The context comes from fragment.getActivity(), so the fragment must be attached when this is
	 * built.
	 */
	public ShowRenderable(Channel channel, Fragment fragment) {
		this.channel = channel;
		this.fragment = fragment;
		this.context = fragment.getActivity();
		inflater = LayoutInflater.from(context);
		picasso = Picasso.with(context);
		// getDimension returns pixels as a float, and the cast drops the fraction.
		imageWidth = (int) context.getResources().getDimension(R.dimen.preview_width);
		imageHeight = (int) context.getResources().getDimension(R.dimen.preview_height);
		highlightColor = context.getResources().getColor(R.color.epg_highlight);
	}

	public ShowRenderable(Channel channel, Fragment fragment, Channel.Show show) {

		this(channel, fragment);
		this.show = show;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		if(view == null) {

			view = inflater.inflate(R.layout.item_epg_rounded, parent, /*attachToRoot*/false);
			final ViewHolder holder = new ViewHolder();

			holder.setImage((ImageView) view.findViewById(R.id.epg_item_image));
			holder.setTitle((TextView) view.findViewById(R.id.epg_item_title));
			holder.setProgress((ProgressBar) view.findViewById(R.id.epg_item_time_progress));
			holder.setTime((TextView) view.findViewById(R.id.epg_item_time));
			holder.setChannelLogo((ImageView) view.findViewById(R.id.epg_item_channel_logo));


			view.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) view.getTag();
		// The background is set on every bind because views are recycled.
		view.setBackgroundColor(highlighted ? highlightColor : Color.WHITE);
		// A null fixed show means the tile follows whatever the channel is airing at bind time.
		final Channel.Show show = this.show == null ? ChannelController.getCurrentShow(channel) : this.show;

		final boolean onAir = ChannelController.isOnAir(show);

		if(onAir) {
			holder.progress.setVisibility(View.VISIBLE);
		}
		else {
			holder.progress.setVisibility(View.GONE);
		}

		// With no show, the title and time are empty and the progress is 0.
		holder.title.setText(show == null ? "" : show.formatTitle.content);
		holder.progress.setProgress(show == null ? 0 : Utils.getProgress(show.start, show.end, DateTime.now()));
		holder.progress.setProgressDrawable(highlighted ? context.getResources().getDrawable(R.drawable.progress_bar_carusel_highlight) :
				context.getResources().getDrawable(R.drawable.progress_bar_carusel));
		holder.time.setText(show == null ? "" : Utils.formatTime(show.start) + " - " + Utils.formatTime(show.end));


		//a pending preview request reloads the images without using the memory cache
		if(previewPending) {

			// A fixed show that is not on air shows its own image. An on-air show, or a tile with
			// no fixed show, shows the channel preview.
			if(this.show != null && !onAir) {

				if(show != null && !TextUtils.isEmpty(this.show.imageUrl)) {
					picasso.load(show.imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE)
							.resize(imageWidth, imageHeight).centerCrop().into(holder.image);
				}
				else {
					// The channel logo fallback is resized to a square, using the preview height
					// for both sides.
					picasso.load(channel.channelLogo).resize(imageHeight, imageHeight).into(holder.image);
				}
			}
			else {

				// Skipping the memory cache makes Picasso load the preview again instead of
				// reusing a bitmap it already holds.
				picasso.load(channel.previewImage).resize(imageWidth, imageHeight)
						.memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.image);
			}
			// Cleared here, so only the first bind after renderContent skips the cache.
			previewPending = false;
		}
		else {

			if(this.show != null && !onAir) {

				if(show != null && !TextUtils.isEmpty(show.imageUrl)) {
					picasso.load(show.imageUrl).resize(imageWidth, imageHeight)
							.centerCrop().into(holder.image);
				}
				else {
					picasso.load(channel.channelLogo).resize(imageHeight, imageHeight).into(holder.image);
				}
			}
			else {

				picasso.load(channel.previewImage).resize(imageWidth, imageHeight).into(holder.image);
			}
		}

		// The small channel logo is loaded on every bind, whichever main image was chosen.
		picasso.load(channel.channelLogo).into(holder.channelLogo);

		return view;
	}

	@Override
	public int getViewType() {

		return EpgViewType.EPG.ordinal();
	}

	/**
	 * Static holder, filled through its setters once per inflated view and stored in the view tag.
	 */
	public static class ViewHolder {

		public ImageView image;
		public TextView title;
		public ProgressBar progress;
		public TextView time;
		public ImageView channelLogo;

		public void setImage(ImageView view) {
			image = view;
		}

		public void setTitle(TextView view) {
			title = view;
		}

		public void setProgress(ProgressBar view) {
			progress = view;
		}

		public void setTime(TextView view) {
			time = view;
		}

		public void setChannelLogo(ImageView view) {
			channelLogo = view;
		}
	}

	/**
	 * Makes the same choice as getView, so callers see the show the tile is displaying.
	 */
	public Channel.Show getCurrentShow() {

		return this.show == null ? ChannelController.getCurrentShow(channel) : this.show;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void renderContent() {
		// Marks the preview as stale. The image is reloaded only when the adapter next calls
		// getView.
		previewPending = true;
	}
}
