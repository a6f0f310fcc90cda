/*
 * Wires the list fragment's mEpgList field to its view: bind looks up the required view by its
 * numeric id and casts it into the field, and unbind sets the field back to null.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.view.View;

import butterknife.ButterKnife;

public class JetzImTvChannelListPhoneFragment$$ViewBinder<T extends de.ixvoza.mobiletv.fragment.phone.JetzImTvChannelListPhoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624272, "field 'mEpgList'");
    target.mEpgList = finder.castView(view, 2131624272, "field 'mEpgList'");
  }

  @Override
  public void unbind(T target) {
    target.mEpgList = null;
  }
}
