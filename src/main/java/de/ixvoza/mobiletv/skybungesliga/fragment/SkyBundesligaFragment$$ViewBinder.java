/*
 * Binds the pager and its tab indicator to the Bundesliga fragment's fields by resource id, and
 * clears both fields again in unbind.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import de.ixvoza.mobiletv.view.TabPageIndicator;

// Generated code from Butter Knife. Do not modify!
public class SkyBundesligaFragment$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.fragment.SkyBundesligaFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required; a missing id fails with the quoted field name.
    view = finder.findRequiredView(source, 2131624221, "field 'fragmentPager'");
    target.fragmentPager = finder.castView(view, 2131624221, "field 'fragmentPager'");
    view = finder.findRequiredView(source, 2131624168, "field 'pagerIndicator'");
    target.pagerIndicator = finder.castView(view, 2131624168, "field 'pagerIndicator'");
  }

  /**
   * Called from ButterKnife.unbind; afterwards the fields must not be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.fragmentPager = null;
    target.pagerIndicator = null;
  }
}
