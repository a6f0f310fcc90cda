/*
 * Binds the web view, busy indicator and error text of the newsroom layout into an
 * EMNewsroomFragment by id, failing with the quoted field name if a view is missing. unbind nulls
 * all three, so the fragment's web callbacks, which check for null, stop touching them.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;

public class EMNewsroomFragment$$ViewBinder<T extends EMNewsroomFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mContent = finder.castView((View) finder.findRequiredView(source, R.id.fragment_em_matches_content, "field 'mContent'"), R.id.fragment_em_matches_content, "field 'mContent'");
    target.mIndicator = finder.castView((View) finder.findRequiredView(source, R.id.circularBusyIndicator, "field 'mIndicator'"), R.id.circularBusyIndicator, "field 'mIndicator'");
    target.mError = finder.castView((View) finder.findRequiredView(source, R.id.fragment_em_matches_error, "field 'mError'"), R.id.fragment_em_matches_error, "field 'mError'");
  }

  @Override public void unbind(T target) {
    target.mContent = null;
    target.mIndicator = null;
    target.mError = null;
  }
}
