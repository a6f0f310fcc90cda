/*
 * Connects the teaser tile holder to its layout: bind finds and casts the root, image, title and
 * group views into the holder and sends taps on the root, through a debouncing listener, to
 * openTeaser, while unbind sets the same fields back to null.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.R;

public class HomeTeasersItemViewHolder$$ViewBinder<T extends HomeTeasersItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'mRoot' and method 'openTeaser'");
    target.mRoot = finder.castView(view, R.id.root, "field 'mRoot'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openTeaser(p0);
        }
      });
    // A missing id or a view of another type ends binding with an exception that names the field.
    target.mTeaserImage = finder.castView((View) finder.findRequiredView(source, R.id.teaser_image, "field 'mTeaserImage'"), R.id.teaser_image, "field 'mTeaserImage'");
    target.mTeaserTitle = finder.castView((View) finder.findRequiredView(source, R.id.teaser_title, "field 'mTeaserTitle'"), R.id.teaser_title, "field 'mTeaserTitle'");
    target.mTeaserGroup = finder.castView((View) finder.findRequiredView(source, R.id.teaser_group, "field 'mTeaserGroup'"), R.id.teaser_group, "field 'mTeaserGroup'");
  }

  @Override public void unbind(T target) {
    target.mRoot = null;
    target.mTeaserImage = null;
    target.mTeaserTitle = null;
    target.mTeaserGroup = null;
  }
}
