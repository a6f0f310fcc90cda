/*
 * Wires the views of the match-list layout into an EMMatchesFragment and clears them again. bind
 * looks each view up by id in the given source and fails with the quoted field description if one
 * is absent. The error view also gets a click listener that calls the fragment's reload. unbind
 * nulls every field that bind set, and the fragment's load callbacks check that before touching
 * views.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.R;

public class EMMatchesFragment$$ViewBinder<T extends EMMatchesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mMatchList = finder.castView((View) finder.findRequiredView(source, R.id.fragment_em_matches_list, "field 'mMatchList'"), R.id.fragment_em_matches_list, "field 'mMatchList'");
    target.mLoading = finder.castView((View) finder.findRequiredView(source, R.id.circularBusyIndicator, "field 'mLoading'"), R.id.circularBusyIndicator, "field 'mLoading'");
    View view = finder.findRequiredView(source, R.id.fragment_em_matches_error, "field 'mError' and method 'reload'");
    target.mError = finder.castView(view, R.id.fragment_em_matches_error, "field 'mError'");
    // The debouncing listener ignores clicks that arrive right after an accepted one, so a quick
    // double tap on the error text starts one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        ((EMMatchesFragment) target).reload();
      }
    });
    target.mContent = finder.castView((View) finder.findRequiredView(source, R.id.fragment_em_matches_content, "field 'mContent'"), R.id.fragment_em_matches_content, "field 'mContent'");
    target.mSeparator = finder.findRequiredView(source, R.id.fragment_em_matches_separator, "field 'mSeparator'");
  }

  @Override public void unbind(T target) {
    target.mMatchList = null;
    target.mLoading = null;
    target.mError = null;
    target.mContent = null;
    target.mSeparator = null;
  }
}
