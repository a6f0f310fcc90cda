/*
 * Connects the highlight tile holder to its layout: bind finds and casts each required view into
 * the holder's fields and routes taps on the root view, through a debouncing listener, to
 * openTeaser, while unbind clears the same fields.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.R;

public class HomeHighlightsItemViewHolder$$ViewBinder<T extends HomeHighlightsItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup of the root id serves both the mRoot field and the click handler, so the listener
    // sits on the very view the holder stores.
    view = finder.findRequiredView(source, R.id.root, "field 'mRoot' and method 'openTeaser'");
    target.mRoot = finder.castView(view, R.id.root, "field 'mRoot'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openTeaser(p0);
        }
      });
    // Each lookup fails with an exception naming the field when the id is missing from the layout
    // or its view has a different type than the field.
    target.mContent = finder.castView((View) finder.findRequiredView(source, R.id.content, "field 'mContent'"), R.id.content, "field 'mContent'");
    target.mTeaserLogo = finder.castView((View) finder.findRequiredView(source, R.id.teaser_logo, "field 'mTeaserLogo'"), R.id.teaser_logo, "field 'mTeaserLogo'");
    target.mTeaserName = finder.castView((View) finder.findRequiredView(source, R.id.teaser_name, "field 'mTeaserName'"), R.id.teaser_name, "field 'mTeaserName'");
    target.mTeaserImage = finder.castView((View) finder.findRequiredView(source, R.id.teaser_image, "field 'mTeaserImage'"), R.id.teaser_image, "field 'mTeaserImage'");
    target.mTeaserTitle = finder.castView((View) finder.findRequiredView(source, R.id.teaser_title, "field 'mTeaserTitle'"), R.id.teaser_title, "field 'mTeaserTitle'");
    target.mTeaserDescription = finder.castView((View) finder.findRequiredView(source, R.id.teaser_text, "field 'mTeaserDescription'"), R.id.teaser_text, "field 'mTeaserDescription'");
    target.mTeaserImageContainer = finder.castView((View) finder.findRequiredView(source, R.id.teaser_image_container, "field 'mTeaserImageContainer'"), R.id.teaser_image_container, "field 'mTeaserImageContainer'");
  }

  /**
   * Nulls each bound field so the holder keeps no reference to the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mRoot = null;
    target.mContent = null;
    target.mTeaserLogo = null;
    target.mTeaserName = null;
    target.mTeaserImage = null;
    target.mTeaserTitle = null;
    target.mTeaserDescription = null;
    target.mTeaserImageContainer = null;
  }
}
