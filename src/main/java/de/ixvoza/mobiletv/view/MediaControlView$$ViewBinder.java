/*
 * Wires the three button views of a MediaControlView into its fields: bind looks up each required
 * view by id in the source, failing if it is missing, and casts it into the matching target field.
 */
package de.ixvoza.mobiletv.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class MediaControlView$$ViewBinder<T extends MediaControlView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624138, "field 'mPrevious'");
    target.mPrevious = finder.castView(view, 2131624138, "field 'mPrevious'");
    view = finder.findRequiredView(source, 2131624139, "field 'mPlayPause'");
    target.mPlayPause = finder.castView(view, 2131624139, "field 'mPlayPause'");
    view = finder.findRequiredView(source, 2131624140, "field 'mNext'");
    target.mNext = finder.castView(view, 2131624140, "field 'mNext'");
  }

  /**
   * Clears all three view fields so the target stops holding the bound views.
   */
  @Override public void unbind(T target) {
    target.mPrevious = null;
    target.mPlayPause = null;
    target.mNext = null;
  }
}
