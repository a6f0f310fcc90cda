/*
 * Holds one conference-channel card in a RecyclerView and fills it from a ConferenceChannelModel.
 * ButterKnife.bind in the constructor fills the @Bind fields, so they can be used from the
 * constructor onward. The constructor also fixes the layout style and click listener for the
 * holder's whole life. Callers then invoke bindChannel for each position, which stores the
 * channel, sets the card margins and loads the icon, title, preview, progress and show title. The
 * click handler reads the stored channel at click time, so it reports the channel from the most
 * recent bindChannel.
 */
package de.ixvoza.mobiletv.skybungesliga.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.SkyBundesligaClickListeners;

public class SkyBundesligaChannelCardViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.card_root_layout)
    LinearLayout mainLayout;
    @Bind(R.id.channel_card_header_separator)
    View headerSeparator;
    @Bind(R.id.channel_card_header_icon)
    ImageView cardHeaderIcon;
    @Bind(R.id.channel_card_header_title)
    TextView cardHeaderTitle;
    @Bind(R.id.channel_card_preview_image)
    ImageView channelPreviewImage;
    @Bind(R.id.channel_card_progressbar)
    ProgressBar channelProgress;
    @Bind(R.id.channel_card_show_title)
    TextView channelShowTitle;
    /**
     * A value of 1 selects the list margins in bindChannel; any other value selects the grid
     * margins.
     */
    private int layoutStyle;
    private ConferenceChannelModel channel;
    /**
     * May be null, in which case the card gets no click handler at all.
     */
    private SkyBundesligaClickListeners.OnConferenceChannelClickListener clickListener;

    public SkyBundesligaChannelCardViewHolder(View itemView, int layoutStyle,
                                              SkyBundesligaClickListeners.OnConferenceChannelClickListener clickListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.layoutStyle = layoutStyle;
        this.clickListener = clickListener;

        // The listener is attached once here, not in bindChannel, so recycling the holder never
        // piles up handlers.
        if (this.clickListener != null) {
            this.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the field rather than a captured value, so a recycled holder reports
                    // its current channel; before any bind, or after a null bind, it passes null.
                    SkyBundesligaChannelCardViewHolder.this.clickListener
                            .onConferenceChannelClick(SkyBundesligaChannelCardViewHolder.this.channel);
                }
            });
        }
    }

    /**
     * A null channel is stored but changes no view, so the card keeps whatever the previous bind
     * put there. Otherwise it sets the margins, then loads the channel logo without fade or
     * placeholder, using a default logo URL when logoUrl is null or empty. It shows the title, or
     * the para_must_go_on string when the title is null or empty. The preview image is loaded with
     * MemoryPolicy.NO_CACHE, so Picasso neither reads nor writes its memory cache and a changed
     * preview at the same URL is fetched again. Finally it sets the show's progress and title.
     */
    public void bindChannel(ConferenceChannelModel conferenceChannel) {
        this.channel = conferenceChannel;
        if (this.channel != null) {
            // prepare margins:
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Everything is derived from one dimension: if card_margin_half were 16px, full
            // margins are 16 and half margins 8 (integer division, so 15px would give 7).
            int px = mainLayout.getContext().getResources().getDimensionPixelSize(R.dimen.card_margin_half);
            // Style 1 drops the top margin so stacked cards share one gap; with 16px that is left
            // 16, top 0, right 16, bottom 16.
            if (this.layoutStyle == 1) {
                params.setMargins(px, 0, px, px);
            } else {
                // Other styles halve only the right margin, for example 16, 16, 8, 16.
                params.setMargins(px, px, px / 2, px);
            }
            // Fresh params replace the old ones on each bind, so margins from a prior position
            // never carry over.
            this.mainLayout.setLayoutParams(params);

            // prepare image "channel_icon", falling back to a default logo
            BaseApplication.picasso
                    .load((this.channel.logoUrl != null && !this.channel.logoUrl.isEmpty()) ?
                            this.channel.logoUrl :
                            "http://cdn.example/images/channels/logos/150x150/channel_logo.png")
                    .noFade()
                    .noPlaceholder()
                    .into(this.cardHeaderIcon);

            // prepare text "header_title"
            this.cardHeaderTitle.setText(
                    ((this.channel.channelTitle != null && !this.channel.channelTitle.isEmpty()) ?
                            this.channel.channelTitle :
                            itemView.getContext().getString(R.string.para_must_go_on)));

            // prepare image "preview_image"
            BaseApplication.picasso
                    .load(this.channel.previewUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .noFade()
                    .into(this.channelPreviewImage);

            // prepare progress of current show:
            this.channelProgress.setProgress(this.channel.currentShowProgress);

            // prepare text "show_title":
            this.channelShowTitle.setText(this.channel.currentShowTitle);
        }
    }
}
