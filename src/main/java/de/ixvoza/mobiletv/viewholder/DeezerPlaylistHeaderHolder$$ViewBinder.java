/*
 * Wires a DeezerPlaylistHeaderHolder to its header layout. bind finds four required views by id,
 * casts them into the title, subtitle, image and button fields, and gives the play button a
 * debounced listener that calls target.onClick(). A missing id makes findRequiredView throw.
 * unbind nulls the four fields.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.view.DeezerButton;

import net.norvezo.avo.avoandroid.R;

public class DeezerPlaylistHeaderHolder$$ViewBinder<T extends DeezerPlaylistHeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deezer_playlist_title, "field 'title'");
    target.title = finder.castView(view, R.id.deezer_playlist_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.deezer_playlist_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.deezer_playlist_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.playlist_image, "field 'image'");
    target.image = finder.castView(view, R.id.playlist_image, "field 'image'");
    // The play button is the only view here with a listener, so only it triggers onClick().
    view = finder.findRequiredView(source, R.id.playlist_play, "field 'button' and method 'onClick'");
    target.button = finder.castView(view, R.id.playlist_play, "field 'button'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the listener set in bind stays on the play button.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.subtitle = null;
    target.image = null;
    target.button = null;
  }
}
