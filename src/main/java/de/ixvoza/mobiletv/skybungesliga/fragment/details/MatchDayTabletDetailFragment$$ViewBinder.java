/*
 * Binds the match day label and the match cell RecyclerView of the tablet match day detail
 * fragment by numeric view id. unbind clears both fields.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MatchDayTabletDetailFragment$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.fragment.details.MatchDayTabletDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Both views are required; each is found in the source and then cast to its field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624321, "field 'currentMatchDay'");
    target.currentMatchDay = finder.castView(view, 2131624321, "field 'currentMatchDay'");
    view = finder.findRequiredView(source, 2131624322, "field 'matchCellList'");
    target.matchCellList = finder.castView(view, 2131624322, "field 'matchCellList'");
  }

  /**
   * Clearing the fields drops the fragment's references to views of the destroyed layout.
   */
  @Override public void unbind(T target) {
    target.currentMatchDay = null;
    target.matchCellList = null;
  }
}
