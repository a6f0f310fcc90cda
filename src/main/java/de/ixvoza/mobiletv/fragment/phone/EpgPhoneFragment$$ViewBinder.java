/*
 * Butter Knife binder for EpgPhoneFragment. bind finds the required view with the given id and
 * routes its clicks to minimize through a debouncing listener, and unbind has nothing to release.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class EpgPhoneFragment$$ViewBinder<T extends EpgPhoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624220, "method 'minimize'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.minimize();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
