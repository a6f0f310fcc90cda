/*
 * Binds the Olympia fragment's loading spinner, error text and days RecyclerView to their views in
 * the source, and makes a debounced click on the error view call onErrorClick(). unbind clears the
 * same three fields.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.R;

public class HomeOlympiaFragment$$ViewBinder<T extends HomeOlympiaFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    // The description names both the field and the click method, so a missing R.id.error view is
    // reported against both in ButterKnife's required-view failure.
    view = finder.findRequiredView(source, R.id.error, "field 'mError' and method 'onErrorClick'");
    target.mError = finder.castView(view, R.id.error, "field 'mError'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onErrorClick();
      }
    });
    view = finder.findRequiredView(source, R.id.olymiaDays, "field 'mOlympiaDays'");
    target.mOlympiaDays = finder.castView(view, R.id.olymiaDays, "field 'mOlympiaDays'");
  }

  /**
   * Run by ButterKnife.unbind in onDestroyView; nulling the fields drops the fragment's hold on
   * the destroyed views.
   */
  @Override public void unbind(T target) {
    target.mLoading = null;
    target.mError = null;
    target.mOlympiaDays = null;
  }
}
