/*
 * Fills the teaser fragment's three view fields from a root source and clears them again on
 * unbind. findRequiredView looks each view up by its numeric id and castView assigns it to the
 * matching field.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class HomeTeasersFragment$$ViewBinder<T extends de.ixvoza.mobiletv.fragment.HomeTeasersFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624093, "field 'mLoading'");
    target.mLoading = finder.castView(view, 2131624093, "field 'mLoading'");
    view = finder.findRequiredView(source, 2131624207, "field 'mError' and method 'reload'");
    target.mError = finder.castView(view, 2131624207, "field 'mError'");
    // The error view doubles as a retry button: a debounced click calls reload on the target.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.reload();
        }
      });
    view = finder.findRequiredView(source, 2131624256, "field 'mTeaserList'");
    target.mTeaserList = finder.castView(view, 2131624256, "field 'mTeaserList'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the fragment's late network callbacks see a null view and skip it.
    target.mLoading = null;
    target.mError = null;
    target.mTeaserList = null;
  }
}
