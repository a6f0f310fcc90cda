/*
 * Binds the header layout and stats list of the match detail fragment by numeric view id. unbind
 * clears both fields again.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

public class MatchDetailFragment$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.fragment.details.MatchDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required view is found in the source and then cast to the type of the field it fills.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624446, "field 'matchStatsHeader'");
    target.matchStatsHeader = finder.castView(view, 2131624446, "field 'matchStatsHeader'");
    view = finder.findRequiredView(source, 2131624448, "field 'matchStatsList'");
    target.matchStatsList = finder.castView(view, 2131624448, "field 'matchStatsList'");
  }

  /**
   * Nulling the fields releases the views once the fragment's layout is gone.
   */
  @Override public void unbind(T target) {
    target.matchStatsHeader = null;
    target.matchStatsList = null;
  }
}
