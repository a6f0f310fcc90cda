/*
 * Wires an EMDateHeaderViewHolder to its header layout by finding the date text and the separator
 * by id. The date is cast to a TextView, while the separator is kept as a plain View with no cast.
 * unbind nulls both fields.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.norvezo.avo.avoandroid.R;

public class EMDateHeaderViewHolder$$ViewBinder<T extends EMDateHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.separator, "field 'mSeparator'");
    target.mSeparator = view;
  }

  @Override public void unbind(T target) {
    target.mDate = null;
    target.mSeparator = null;
  }
}
