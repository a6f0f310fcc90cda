/*
 * Binds the header layout, the meetings list and the back button of the future match detail
 * fragment by numeric view id. It also registers a click handler on the back button that calls the
 * fragment's back(). unbind clears the three fields.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class FutureMatchDetailFragment$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.fragment.details.FutureMatchDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624446, "field 'matchHeader'");
    target.matchHeader = finder.castView(view, 2131624446, "field 'matchHeader'");
    view = finder.findRequiredView(source, 2131624448, "field 'meetingsList'");
    target.meetingsList = finder.castView(view, 2131624448, "field 'meetingsList'");
    // One lookup serves two bindings: the view is stored in the back field and also used as the
    // click target for the back() method.
    view = finder.findRequiredView(source, 2131624447, "field 'back' and method 'back'");
    target.back = finder.castView(view, 2131624447, "field 'back'");
    // DebouncingOnClickListener drops further clicks that arrive right after one has been handled,
    // so a double tap triggers back() once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.back();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.matchHeader = null;
    target.meetingsList = null;
    target.back = null;
  }
}
