/*
 * Binds the button's title field to the view with id title found in the given source, failing with
 * the field description if that view is absent. unbind clears the field again.
 */
package de.ixvoza.mobiletv.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;

public class DeezerButton$$ViewBinder<T extends DeezerButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
  }
}
