/*
 * Wires a DeezerTrackHolder to its track row. Four required views are found by id and cast into
 * the cover, title, interpret and layout fields. No click listeners are attached, so taps are
 * handled elsewhere. A missing id makes findRequiredView throw. unbind nulls all four fields.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.norvezo.avo.avoandroid.R;

public class DeezerTrackHolder$$ViewBinder<T extends DeezerTrackHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover_medium, "field 'cover_img'");
    target.cover_img = finder.castView(view, R.id.cover_medium, "field 'cover_img'");
    view = finder.findRequiredView(source, R.id.deezer_track_title, "field 'title'");
    target.title = finder.castView(view, R.id.deezer_track_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.deezer_track_interpret, "field 'interpret'");
    target.interpret = finder.castView(view, R.id.deezer_track_interpret, "field 'interpret'");
    // The row's root layout is bound so that its background can mark the playing track.
    view = finder.findRequiredView(source, R.id.deezer_track_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.deezer_track_layout, "field 'mLayout'");
  }

  @Override public void unbind(T target) {
    target.cover_img = null;
    target.title = null;
    target.interpret = null;
    target.mLayout = null;
  }
}
