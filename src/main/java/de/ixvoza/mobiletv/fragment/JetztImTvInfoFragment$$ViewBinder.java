/*
 * Looks up the web view by its numeric id during bind and assigns it to mWebview; unbind sets the
 * field back to null.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class JetztImTvInfoFragment$$ViewBinder<T extends de.ixvoza.mobiletv.fragment.JetztImTvInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624278, "field 'mWebview'");
    target.mWebview = finder.castView(view, 2131624278, "field 'mWebview'");
  }

  @Override
  public void unbind(T target) {
    target.mWebview = null;
  }
}
