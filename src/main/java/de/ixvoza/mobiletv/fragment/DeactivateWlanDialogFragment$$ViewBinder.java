/*
 * Binds the dialog's three views to the target's fields and sends clicks on the update and close
 * buttons to its update() and close() methods. bind() finds each view by id, failing when it is
 * absent, and casts it to the field's type; unbind() clears the same three fields.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.view.TypefaceButton;

public class DeactivateWlanDialogFragment$$ViewBinder<T extends DeactivateWlanDialogFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mUpdate, "field 'mUpdate' and method 'update'");
    target.mUpdate = finder.castView(view, R.id.mUpdate, "field 'mUpdate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.update();
      }
    });
    // The view with id mClose fills the field named mCancel; the description string names both so
    // a lookup failure points to them.
    view = finder.findRequiredView(source, R.id.mClose, "field 'mCancel' and method 'close'");
    target.mCancel = finder.castView(view, R.id.mClose, "field 'mCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.mIndicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.mIndicator, "field 'mIndicator'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.mUpdate = null;
    target.mCancel = null;
    target.mIndicator = null;
  }
}
