/*
 * Holds the header views of a playlist screen. It is a plain class rather than a ViewHolder, so
 * the caller keeps the instance and passes in the root view whose children get bound. bindPlaylist
 * fills title and subtitle, loads the cover through the shared Picasso instance, and stores the
 * listener that the play button calls. setPlaying swaps the button's label and icon between pause
 * and play, using application-wide resources.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.interfaces.DeezerPlaylistPlay;
import de.ixvoza.mobiletv.model.Playlist;
import de.ixvoza.mobiletv.view.DeezerButton;

import net.norvezo.avo.avoandroid.R;

public class DeezerPlaylistHeaderHolder {

    /**
     * Null until bindPlaylist runs, so onClick depends on that call having happened first.
     */
    private DeezerPlaylistPlay playListener;

    @Bind(R.id.playlist_image)
    public ImageView image;
    @Bind(R.id.deezer_playlist_title)
    public TextView title;
    @Bind(R.id.deezer_playlist_subtitle)
    public TextView subtitle;
    @Bind(R.id.playlist_play)
    public DeezerButton button;

    public DeezerPlaylistHeaderHolder(View itemView) {
        ButterKnife.bind(this, itemView);
    }

    public void bindPlaylist(Playlist playlist, DeezerPlaylistPlay listener) {

        title.setText(playlist.title);
        subtitle.setText(playlist.subtitle);

        this.playListener = listener;
        // fit() sizes the request to the image view's measured bounds, and centerCrop() fills
        // those bounds, cropping the overflow.
        BaseApplication.picassoInstance.load(playlist.pictureUrl).fit().centerCrop().into(image);

    }

    /**
     * Only the button's label and icon change here. Playback itself is driven through the
     * listener.
     */
    public void setPlaying(boolean isPlaying) {

        if(isPlaying) {
            button.setText(BaseApplication.instance.getString(R.string.deezer_pause));
            button.setIcon(BaseApplication.instance.getResources().getDrawable(R.drawable.ic_pause_white_24dp));
        } else {
            button.setText(BaseApplication.instance.getString(R.string.deezer_play));
            button.setIcon(BaseApplication.instance.getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp));
        }

    }

    @OnClick(R.id.playlist_play)
    public void onClick() {
        playListener.play();
    }
}
