/*
 * Renders one channel page of the carousel: the preview image, the logo, and the title, time range
 * and progress of the show airing now, styled from a Configuration. The channel and configuration
 * travel in the fragment's arguments and are read back when the view is built. Tapping the play
 * button posts a PlayChannelEvent on the default EventBus, and refreshPreview lets the adapter
 * reload the preview image later, using the channel and image view kept from view creation.
 */
package de.ixvoza.libraries.epgcarusel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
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
import de.ixvoza.libraries.epgcarusel.model.Channel;
import de.ixvoza.libraries.epgcarusel.model.Configuration;
import de.ixvoza.libraries.epgcarusel.model.Show;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class ChannelFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read again by refreshPreview.
     */
    private Channel channel;
    /**
     * Null until onCreateView runs, which makes refreshPreview skip its load before then.
     */
    private ImageView previewImage;

    /**
     * Stores both objects serialized in the arguments bundle under the keys "channel" and
     * "config", which onCreateView reads back; the framework keeps this bundle when it recreates
     * the fragment.
     */
    public static ChannelFragment newInstance(Channel channel, Configuration configuration) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        args.putSerializable("config", configuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.player, container, false);
        channel  = (Channel) getArguments().getSerializable("channel");
        final Show currentShow = Utils.getCurrentShow(channel);
        previewImage = (ImageView) fragmentView.findViewById(R.id.previewImage);
        final ImageView iv = (ImageView) fragmentView.findViewById(R.id.iv_carousel_channel_image);
        View v = fragmentView.findViewById(R.id.playButton);
        // Without a current show the button stays untagged, so onClick ignores taps on it.
        if (currentShow != null) {
            // Uses the id of the channel the current show points to, not the fragment's own
            // channel field.
            v.setTag(currentShow.channel.id);
        }
        v.setOnClickListener(this);

        Picasso p = Picasso.with(getActivity());
        if(p != null && previewImage != null && currentShow != null && currentShow.channel != null) {
            // NO_CACHE makes Picasso skip its memory cache so a fresh preview is fetched, and the
            // current drawable serves as placeholder so the old preview stays visible while
            // loading.
            p.load(currentShow.channel.previewUrl).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(previewImage.getDrawable()).into(previewImage);
        }
        if(p != null && iv != null && currentShow != null && currentShow.channel != null) {
            p.load(currentShow.channel.logoUrl).into(iv);
        }
        final Configuration config = (Configuration) getArguments().getSerializable("config");
        final TextView titleTextView = (TextView) fragmentView.findViewById(R.id.titleTv);
        // Sizes are set in raw pixels through COMPLEX_UNIT_PX, so Configuration values are used
        // without conversion.
        titleTextView.setTextColor(config.textColor);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.titleTextSize);
        titleTextView.setText(currentShow == null ? "" : currentShow.title);

        final TextView showTimeTextView = (TextView) fragmentView.findViewById(R.id.showTimeTvText);
        // If the layout has no time view, its styling and text are skipped.
        if(showTimeTextView != null) {
            showTimeTextView.setTextColor(config.textColor);
            showTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.timeTextSize);
            showTimeTextView.setText(currentShow == null ? "" : Utils.formatTime(currentShow.startTime) + " - " + Utils.formatTime(currentShow.endTime));
        }

        final ProgressBar progress = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        // With no current show the bar shows 0.
        progress.setProgress(currentShow == null ? 0 : Utils.getProgress(currentShow.startTime, currentShow.endTime, DateTime.now()));

        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        // The tag is the int channel id boxed as Integer in onCreateView, so the cast restores it.
        if (view != null && view.getTag() != null) {
            EventBus.getDefault().post(new PlayChannelEvent((Integer) view.getTag()));
        }
    }

    public void refreshPreview() {
        // Looks up the current show again at call time instead of reusing the one from view
        // creation.
        final Show currentShow = Utils.getCurrentShow(channel);
        Picasso p = Picasso.with(getActivity());
        if(p != null && previewImage != null && currentShow != null && currentShow.channel != null) {
            p.load(currentShow.channel.previewUrl).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(previewImage.getDrawable()).into(previewImage);
        }
    }
}
