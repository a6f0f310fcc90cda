/*
 * Binds the left and right indicator image fields of the live indicator view to their layout ids,
 * each lookup failing with the named field if the view is missing. unbind resets both fields to
 * null, so the view keeps no reference to those images after unbinding.
 */
package de.ixvoza.mobiletv.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;

public class EMLiveIndicatorView$$ViewBinder<T extends EMLiveIndicatorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_indicator_left, "field 'mLiveIndicatorLeft'");
    target.mLiveIndicatorLeft = finder.castView(view, R.id.live_indicator_left, "field 'mLiveIndicatorLeft'");
    view = finder.findRequiredView(source, R.id.live_indicator_right, "field 'mLiveIndicatorRight'");
    target.mLiveIndicatorRight = finder.castView(view, R.id.live_indicator_right, "field 'mLiveIndicatorRight'");
  }

  @Override public void unbind(T target) {
    target.mLiveIndicatorLeft = null;
    target.mLiveIndicatorRight = null;
  }
}
