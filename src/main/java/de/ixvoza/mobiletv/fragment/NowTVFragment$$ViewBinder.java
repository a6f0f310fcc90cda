/*
 * Connects a click listener to the view found by its id in the bound source, so each click calls
 * the target's close(); the debouncing listener drops repeated clicks. unbind has nothing to clear
 * because no field of the target is assigned.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class NowTVFragment$$ViewBinder<T extends NowTVFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624220, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
