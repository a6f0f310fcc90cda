/*
 * Shows one option card in a RecyclerView list and routes taps back to a listener. The constructor
 * binds the annotated views through ButterKnife. bindCard must run before any tap, since it stores
 * the card and the listener that click() reads. Subtitle, tag, button text and image switch to
 * their premium variants whenever hasActiveSubscription() is true at bind time. The card's type
 * decides both the image background and which listener method a tap calls.
 */
package de.ixvoza.mobiletv.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.api.DeezerLoginManager;
import de.ixvoza.mobiletv.interfaces.DeezerPlaylistClick;
import de.ixvoza.mobiletv.model.DeezerCard;
import de.ixvoza.mobiletv.view.DeezerButton;

import net.norvezo.avo.avoandroid.R;

public class DeezerOptionHolder extends RecyclerView.ViewHolder {

    DeezerPlaylistClick listener;

    @Bind(R.id.card_tag)
    public TextView tag;
    @Bind(R.id.deezer_card_subtitle)
    public TextView subtitle;
    @Bind(R.id.deezer_card_image)
    public ImageView image;
    @Bind(R.id.card_button)
    public DeezerButton button;

    DeezerCard card;

    public DeezerOptionHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

    }

    /**
     * An empty or null title hides the subtitle view. Otherwise the subtitle shows title or
     * titlePremium, picked by the subscription check.
     */
    public void bindCard(DeezerCard card, DeezerPlaylistClick listener) {

        if(TextUtils.isEmpty(card.title)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(DeezerLoginManager.hasActiveSubscription() ? card.titlePremium : card.title);
            subtitle.setVisibility(View.VISIBLE);
        }

        button.setBackgroundColor(card.button_color);
        this.listener = listener;
        this.card = card;
        // The tag view is written only when card.tag is non-empty; otherwise it keeps the text it
        // already had.
        if(!TextUtils.isEmpty(this.card.tag)) {
            tag.setText(DeezerLoginManager.hasActiveSubscription() ? this.card.tagPremium : this.card.tag);
        }

        // With a null button_text the button's label is left as it was.
        if(this.card.button_text != null)
            button.setText(DeezerLoginManager.hasActiveSubscription() ? this.card.button_textPremium : this.card.button_text);
        button.setIcon(this.card.button_icon);

        // A button_color of -1 skips this call; any other value is passed to setBackgroundResource
        // as a resource id.
        if(this.card.button_color != -1)
            button.setBackgroundResource(this.card.button_color);

        // The drawable is applied only when image_url equals "default"; any other URL, or null,
        // leaves the image view unchanged here.
        if(this.card.image_url!= null && this.card.image_url.equals("default")) {
            image.setImageDrawable(DeezerLoginManager.hasActiveSubscription() ? this.card.imagePremium : card.image);
        }

        // Type 3 gets a transparent image background; every other type gets black.
        if(this.card.type == 3) {
            image.setBackgroundColor(Color.TRANSPARENT);
        } else {
            image.setBackgroundColor(Color.BLACK);
        }

    }

    /**
     * Reached from both the button and the whole card. A type-3 card reports its web_url through
     * onPlaylistIdLongClick, and any other type through onPlaylistIdClick.
     */
    @OnClick({R.id.card_button, R.id.deezer_card})
        public void click() {
        if(card.type == 3) {
            listener.onPlaylistIdLongClick(card.web_url);
        } else {
            listener.onPlaylistIdClick(card.web_url);
        }
    }
}
