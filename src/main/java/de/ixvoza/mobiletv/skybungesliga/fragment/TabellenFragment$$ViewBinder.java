/*
 * Binds the two league selector text views of the tables fragment by resource id. It gives each
 * one a click listener that calls the matching league handler on the target. unbind clears both
 * fields.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class TabellenFragment$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.fragment.TabellenFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is required, and the description names both the field and the click method in case
    // of failure.
    view = finder.findRequiredView(source, 2131624434, "field 'bundesligaSelectorFirst' and method 'onSelectLeagueFirst'");
    target.bundesligaSelectorFirst = finder.castView(view, 2131624434, "field 'bundesligaSelectorFirst'");
    // Repeat taps are debounced before onSelectLeagueFirst is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSelectLeagueFirst();
      }
    });
    view = finder.findRequiredView(source, 2131624435, "field 'bundesligaSelectorSecond' and method 'onSelectLeagueSecond'");
    target.bundesligaSelectorSecond = finder.castView(view, 2131624435, "field 'bundesligaSelectorSecond'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSelectLeagueSecond();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.bundesligaSelectorFirst = null;
    target.bundesligaSelectorSecond = null;
  }
}
