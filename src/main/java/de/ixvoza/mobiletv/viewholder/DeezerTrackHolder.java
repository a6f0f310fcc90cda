/*
 * Holds the views of one track row as a plain class, with no RecyclerView base. The constructor
 * binds them through ButterKnife. bindTrack loads the cover through the shared Picasso instance,
 * fills title and interpret, and tints the row with the playing colour when isPlaying is true, or
 * white otherwise. Calling it again with a new flag is what moves the highlight.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.model.Track;

import net.norvezo.avo.avoandroid.R;

public class DeezerTrackHolder {

    @Bind(R.id.deezer_track_layout)
    public RelativeLayout mLayout;
    @Bind(R.id.cover_medium)
    public ImageView cover_img;
    @Bind(R.id.deezer_track_interpret)
    public TextView interpret;
    @Bind(R.id.deezer_track_title)
    public TextView title;

    public DeezerTrackHolder(View itemView) {
        ButterKnife.bind(this,itemView);
    }

    public void bindTrack(Track track, boolean isPlaying) {

        // No fit or crop is requested, so Picasso decodes the image at its own size.
        BaseApplication.picassoInstance.load(track.coverMedium).into(cover_img);
        title.setText(track.title);
        interpret.setText(track.interpret);
        mLayout.setBackgroundColor(
                isPlaying ?
                        BaseApplication.instance.getResources().getColor(R.color.deezer_track_playing) :
                        BaseApplication.instance.getResources().getColor(android.R.color.white));

    }

}
