/*
 * Shows a playlist card in a RecyclerView list. The constructor binds the views; bindCard copies
 * the card's title and subtitle into them and keeps the card's playlist and the listener. click()
 * then hands that stored playlist to the listener, so a tap before bindCard has no listener to
 * call.
 */
package de.ixvoza.mobiletv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.interfaces.DeezerPlaylistClick;
import de.ixvoza.mobiletv.model.DeezerCard;
import de.ixvoza.mobiletv.model.Playlist;
import de.ixvoza.mobiletv.view.DeezerButton;

import net.norvezo.avo.avoandroid.R;

public class DeezerPlaylistHolder extends RecyclerView.ViewHolder {

    DeezerPlaylistClick listener;

    @Bind(R.id.card_tag)
    public TextView tag;
    @Bind(R.id.deezer_card_title)
    public TextView title;
    @Bind(R.id.deezer_card_subtitle)
    public TextView subtitle;
    @Bind(R.id.card_button)
    public DeezerButton button;

    Playlist playlist;

    public DeezerPlaylistHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this,itemView);
    }

    /**
     * Only title and subtitle are written. The tag and button views keep their layout defaults.
     */
    public void bindCard(DeezerCard card, DeezerPlaylistClick listener) {

        this.playlist = card.playlist;
        title.setText(card.title);
        subtitle.setText(card.subtitle);

        this.listener = listener;

    }

    /**
     * Both the button and the whole card land here and report the playlist stored by the last
     * bindCard.
     */
    @OnClick({R.id.card_button, R.id.deezer_card})
    public void click() {
        listener.onPlaylistClick(playlist);
    }

}
