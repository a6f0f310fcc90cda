/*
 * Connects EMContentFragment to its inflated layout. bind looks up the three tab views by id,
 * stores each in its field and routes their clicks to changeContent, then fetches the menu
 * background, which may be absent. unbind clears the same four fields so the fragment no longer
 * references the views.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.R;

public class EMContentFragment$$ViewBinder<T extends EMContentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description in its message when the id is missing
    // from the layout. The same view object then receives both the field and the listener.
    view = finder.findRequiredView(source, R.id.matches, "field 'mMatches' and method 'changeContent'");
    target.mMatches = finder.castView(view, R.id.matches, "field 'mMatches'");
    // The debouncing listener drops rapid repeat clicks and forwards the tapped view, which
    // changeContent uses to pick the tab.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.changeContent(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.newsroom, "field 'mNewsroom' and method 'changeContent'");
    target.mNewsroom = finder.castView(view, R.id.newsroom, "field 'mNewsroom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.changeContent(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.gigagoals, "field 'mGigaGoals' and method 'changeContent'");
    target.mGigaGoals = finder.castView(view, R.id.gigagoals, "field 'mGigaGoals'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.changeContent(clicked);
      }
    });
    // This is an optional lookup, so a layout without this id yields null instead of an error.
    view = finder.findOptionalView(source, R.id.menu_background, null);
    target.mMenuBackground = finder.castView(view, R.id.menu_background, "field 'mMenuBackground'");
  }

  @Override public void unbind(T target) {
    target.mMatches = null;
    target.mNewsroom = null;
    target.mGigaGoals = null;
    target.mMenuBackground = null;
  }
}
