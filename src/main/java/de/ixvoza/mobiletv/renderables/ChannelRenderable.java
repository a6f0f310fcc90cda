/*
 * Renders one TV channel row in a list and drives play and stop from it through the event bus.
 * getView shows the current show's title, times, progress and images, or a reload placeholder when
 * no show is current. Tapping the play icon posts a play or stop command, chosen by the icon
 * drawable's level, and blocks further taps until a PlayerEvent arrives. That event updates the
 * playing flag and makes the adapter redraw, which sets the colors and icon level anew. Bus events
 * reach the object from construction until renderContent unregisters it.
 */
package de.ixvoza.mobiletv.renderables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LevelListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReloadSkyChannel;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.interfaces.BundesRenderable;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.util.DateUtils;

import net.norvezo.avo.avoandroid.R;

import org.joda.time.DateTime;

public class ChannelRenderable implements View.OnClickListener, BundesRenderable {

    private final Channel channel;
    private final BaseAdapter adapter;
    private final int thumbWidth;
    private final int thumbHeight;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Set only from PlayerEvent callbacks, never by clicks; getView turns it into row colors and
     * the icon level.
     */
    private boolean playing;
    /**
     * True between a tap and the next handled PlayerEvent; while set, onClick ignores taps, so one
     * row cannot post two commands back to back.
     */
    private boolean clickPending;

    public ChannelRenderable(final Context ctx, final Channel channel, final BaseAdapter adapter) {
        final Resources r;
        inflater = LayoutInflater.from(ctx);
        this.channel = channel;
        this.context = ctx;
        this.adapter = adapter;
        r = ctx.getResources();
        this.thumbWidth = (int) r.getDimension(R.dimen.channel_thumb_width);
        this.thumbHeight = (int) r.getDimension(R.dimen.channel_thumb_height);
        // Registration is what lets onPlayerEvent be called; it lasts until renderContent runs.
        BaseApplication.bus.register(this);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Channel.Show show;
        DateTime now;

        // Only a freshly inflated row gets a new holder; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bundes_channel, parent, false);
            holder = new ViewHolder();
            holder.setTitle((TextView) convertView.findViewById(R.id.channel_title));
            holder.setProgressBar((ProgressBar) convertView.findViewById(R.id.progressBar));
            holder.setPlayIcon((ImageView) convertView.findViewById(R.id.play_icon));
            holder.setTime((TextView) convertView.findViewById(R.id.channel_show_time));
            holder.setThumbnail((ImageView) convertView.findViewById(R.id.channel_thumbnail));
            holder.placeholder = convertView.findViewById(R.id.li_placeholder);
            holder.reloadButton = convertView.findViewById(R.id.load_content);
            holder.setSecondaryLogo((ImageView) convertView.findViewById(R.id.channel_logo));
            convertView.setTag(holder);
        }

        // A null show selects the placeholder branch below, so a channel without current programme
        // data shows the reload button instead of its details.
        show = ChannelController.getCurrentShow(channel);
        holder = (ViewHolder) convertView.getTag();

        if (show != null) {
            // Styling is applied on every bind because a recycled row may still carry the colors
            // of another row's state.
            applyPlayingStyle(holder, convertView, playing);
            // This renderable is itself the listener, so onClick acts on this row's channel.
            holder.playIcon.setOnClickListener(this);

            // Current time comes from TimeService rather than the system clock, so progress
            // follows whatever time that service reports.
            now = BaseApplication.services.get(TimeService.class).currentTime();
            holder.title.setText(show.formatTitle.content);
            holder.title.setTypeface(BaseApplication.titleTypeface);
            holder.time.setText(DateUtils.formatHourMinute(show.start) + " - " + DateUtils.formatHourMinute(show.end));
            holder.time.setTypeface(BaseApplication.bodyTypeface);
            holder.progressBar.setProgress(DateUtils.percentageOfTime(show.start, show.end, now));

            // Rows without a preview URL keep whatever thumbnail the view already shows.
            if (!TextUtils.isEmpty(channel.previewImage)) {
                // The current drawable serves as placeholder and fading is off, so the old
                // thumbnail stays until the new one replaces it; NO_CACHE skips the memory cache
                // lookup, so each bind requests the preview instead of reusing an in-memory copy.
                BaseApplication.picasso.load(channel.previewImage)
                        .resize(thumbWidth, thumbHeight)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(holder.thumbnail.getDrawable())
                        .noFade()
                        .into(holder.thumbnail);
            }

            if (!TextUtils.isEmpty(channel.channelLogo2)) {
                BaseApplication.picasso.load(channel.channelLogo2).placeholder(holder.secondaryLogo.getDrawable()).noFade().into(holder.secondaryLogo);
            }

            // Level 1 shows the stop state, level 0 the play state
            if (playing) {
                LevelListDrawable.class.cast(holder.playIcon.getDrawable()).setLevel(1);
            } else {
                LevelListDrawable.class.cast(holder.playIcon.getDrawable()).setLevel(0);
            }

            holder.placeholder.setVisibility(View.GONE);
        } else {
            holder.placeholder.setVisibility(View.VISIBLE);

            // Posts the shared ReloadSkyChannel instance, which carries no channel, so the handler
            // cannot tell which row asked.
            holder.reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.bus.post(ReloadSkyChannel.INSTANCE);
                }
            });
        }
        return convertView;
    }


    public boolean getPlaying() {
        return playing;
    }

    public void setClickPending(boolean clickPending) {
        this.clickPending = clickPending;
    }

    /**
     * The event is not matched against this row's channel, so every registered row reacts alike. A
     * Started event with video enabled, or a Stopped event marked completed, changes nothing, not
     * even clickPending. Otherwise the flag is updated, the pending tap is released and
     * notifyDataSetChanged makes the adapter call getView again.
     */
    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {

        PlayerEvent.Stopped stop;
        PlayerEvent.Started start;
        if (event instanceof PlayerEvent.Started) {
            start = PlayerEvent.Started.class.cast(event);
            if (!start.videoEnabled) {
                playing = true;
                clickPending = false;
                adapter.notifyDataSetChanged();
            }
        } else if (event instanceof PlayerEvent.Stopped) {
            stop = PlayerEvent.Stopped.class.cast(event);
            if (!stop.completed) {
                playing = false;
                clickPending = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only colors are set here; the play icon level is set separately in getView.
     */
    private void applyPlayingStyle(ViewHolder holder, View view, boolean playing) {
        Resources r;
        r = context.getResources();
        view.setBackgroundColor(playing ? r.getColor(R.color.channel_row_background_playing) : r.getColor(R.color.channel_row_background));
        holder.title.setTextColor(playing ? r.getColor(R.color.white) : r.getColor(R.color.black));
        holder.time.setTextColor(playing ? r.getColor(R.color.white) : r.getColor(R.color.gray_dark_text));
    }

    /**
     * Caches the row's child views in the view tag so later binds skip findViewById; placeholder
     * and reloadButton have no setters and are assigned directly.
     */
    private class ViewHolder {

        public ImageView thumbnail;
        public TextView title;
        public ProgressBar progressBar;
        public ImageView playIcon;
        public TextView time;
        public View placeholder;
        public View reloadButton;
        public ImageView secondaryLogo;

        public void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setPlayIcon(ImageView playIcon) {
            this.playIcon = playIcon;
        }

        public void setTime(TextView time) {
            this.time = time;
        }

        public void setSecondaryLogo(ImageView secondaryLogo) {
            this.secondaryLogo = secondaryLogo;
        }
    }

    /**
     * Ordinal of CHANNEL in BundesViewTypes, which lets the adapter keep channel rows apart from
     * other row types when recycling.
     */
    @Override
    public int getViewType() {
        return BundesViewTypes.CHANNEL.ordinal();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Only unregisters from the bus; after it runs, player events no longer update this row.
     */
    @Override
    public void renderContent() {
        BaseApplication.bus.unregister(this);
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Expects the clicked view to be the play icon, an ImageView holding a LevelListDrawable.
     */
    @Override
    public void onClick(View view) {
        LevelListDrawable drawable;
        int buttonLevel;
        if (!clickPending) {
            drawable = LevelListDrawable.class.cast(ImageView.class.cast(view).getDrawable());
            buttonLevel = drawable.getLevel();
            clickPending = true;
            // getView sets level 0 for a row that is not playing, so a tap there asks to play; any
            // other level asks to stop.
            if (buttonLevel == 0) {
                BaseApplication.bus.post(new PlayChannelCommand(channel, null, null));
            } else {
                BaseApplication.bus.post(new StopRequestEvent(channel));
            }
        }
    }
}
